package com.alvator.ensemble.ds;

import com.alvator.arch.Elixir;
import com.alvator.arch.worker.AbortableSwingWorker;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceDSL;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.DataStoreGO;
import com.alvator.ensemble.ui.ThrobbingPushContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Generates the data of a datastore in a composite data source.
 */
public class GenerateDataWorker extends AbortableSwingWorker {
    /**
     * construct a SwingWorker task that will generate the data of the datastore
     * of the given node. If problems are encountered during generation the
     * exception will be passed to Elixir.error.
     * @param src  this is the src that has the datastore.
     * @param go  the node of the datastore that is about to be processed.
     * @throws DataException  if the datastore can't be located.
     */
    public GenerateDataWorker(CompositeDataSource src, DataStoreGO go) throws DataException {
        // The source is rebuilt from its diagram before the store lookup, so the store matches the
        // current diagram. The worker only starts when getParams returns true; otherwise nothing
        // runs.
        super("Generate " + src.getName());
        m_DataSource = src;
        m_DataSource.rebuildFromDiagram();

        String name = src.getDiagram().getNodeId(go);
        m_Store = m_DataSource.getDataStore(go);
        if (m_Store != null) {
            // Only non-result stores are expected here.
            assert !m_Store.isResult();

            if (DataTable.getParams(go, m_Values, new DataSourceDSL(m_DataSource))) {
                start();
            }
        } else {
            throw new DataException("Can't locate DataStore named " + name);
        }
    }

    /**
     * Same as above, but the store is given directly and its parameters come from
     * store.getParameters().
     */
    public GenerateDataWorker(CompositeDataSource src, DataStore store) {
        super("Generate " + src.getName());
        assert !store.isResult();
        m_DataSource = src;
        m_DataSource.rebuildFromDiagram();
        m_Store = store;

        if (DataTable.getParams(store.getParameters(), m_Values, new DataSourceDSL(src))) {
            start();
        }
    }

    /**
     * does the work of generating the data.
     */
    @Override
    public Object construct() {
        m_Log.debug("constructing...");
        try {
            // The push context is built from the collected parameter values and registered with
            // the worker. A DataException goes to Elixir.error, and the result is always null.
            ThrobbingPushContext cxt = ThrobbingPushContext.getPushContext(m_Values);
            register(cxt);
            DSUtil.generate(m_DataSource, cxt, m_Store);
        } catch (DataException ex) {
            Elixir.error(I18N.ENSEMBLE.getString("GenerateDataWorker.ERROR_LOADING_DATA"), ex);
            return null;
        } finally {
            m_Log.debug("complete");
        }
        return null;
    }

    private final Map<String, String> m_Values = new HashMap<>();
    private final CompositeDataSource m_DataSource;
    private final DataStore m_Store;
    private static final Logger m_Log = Logger.getLogger(GenerateDataWorker.class);
}
