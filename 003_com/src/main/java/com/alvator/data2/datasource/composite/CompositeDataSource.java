/*
 * Holds a composite data source whose output is defined by a diagram. Graphic objects (GOs) map
 * either to data stores or to data sources, and a result source supplies the final data. Pushing
 * data enters a CompositeScope on the shared JavaScript engine, runs the optional composite
 * script, then pushes the result source, or a NullDataSource when none is set. Edits to name,
 * description and script mark the source dirty, and undoable diagram commands also count as dirty.
 * Clearing the dirty state rebuilds the mappings from the diagram through DSBuilder before the
 * command history is cleared, and dirty-state listeners hear only real flips of the flag.
 */
package com.alvator.data2.datasource.composite;

import com.alvator.arch.BasicSecurity;
import com.alvator.arch.CachedFile;
import com.alvator.arch.IAdaptable;
import com.alvator.arch.ICachedFile;
import com.alvator.arch.IDirtyState;
import com.alvator.arch.ISecurity;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.NullDataSource;
import com.alvator.ensemble.canvas.CompositeDiagram;
import com.alvator.ensemble.canvas.DataStoreGO;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.canvas.ResultGO;
import com.alvator.ensemble.ds.DSBuilder;
import com.alvator.js.JavaScriptEngine;
import com.alvator.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CompositeDataSource implements IDataSource, IDirtyState, ChangeListener {
    @Override
    public String getName() {
        return m_Name;
    }

    /**
     * Returns this object for IAdaptable and IDirtyState, the held cached-file and security
     * objects for their interfaces, and null for any other class.
     */
    @Override
    public <T> T getAdapter(Class<T> cls) {
        if (cls == IAdaptable.class)
            return cls.cast(this);
        if (cls == IDirtyState.class)
            return cls.cast(this);
        if (cls == ICachedFile.class)
            return cls.cast(m_CachedFile);
        if (cls == ISecurity.class)
            return cls.cast(m_Security);
        return null;
    }

    /**
     * Constructs a DSBuilder on this source only while isDirty() is true; the builder itself is
     * not kept.
     */
    public void rebuildFromDiagram() {
        if (isDirty()) {
            new DSBuilder(this);
        }
    }

    /**
     * Unlike the no-argument form, this ignores the dirty state and always builds, asking the
     * builder to handle just the given GO.
     */
    public void rebuildFromDiagram(final InOutGO special) {
        final DSBuilder db = new DSBuilder(this);
        db.buildSpecial(special);
    }

    /**
     * Clears both GO maps; schema, script, parameters and result are left as they are.
     */
    public void init() {
        m_DataStores.clear();
        m_GO2DS.clear();
    }

    @Override
    public String getDescription() {
        return m_Description;
    }

    public void setName(final String name) {
        assert name != null : "name may not be null";
        // Marks dirty only when the value really changes, so setting the same name again leaves
        // listeners quiet; a null name fails the assertion when assertions are on and otherwise
        // throws NullPointerException at equals.
        if (!name.equals(m_Name)) {
            m_Name = name;
            setDirty(true);
        }
    }

    public void setDescription(final String desc) {
        assert desc != null : "description may not be null";
        if (!desc.equals(m_Description)) {
            m_Description = desc;
            setDirty(true);
        }
    }

    @Override
    public String getType() {
        return "Composite";
    }

    /**
     * Clears only the store map; unlike init(), the GO-to-source map stays.
     */
    public void removeAllDataStores() {
        m_DataStores.clear();
    }

    public DataStore getDataStore(final DataStoreGO go) {
        return m_DataStores.get(go);
    }

    /**
     * A ResultGO always stands for this composite itself, and a DataStoreGO with a registered
     * store yields that store's source. Anything else, including a store GO with no store, falls
     * back to the GO-to-source map, which may give null.
     */
    public IDataSource getDataSource(final InOutGO go) {
        if (go instanceof ResultGO) {
            return this;
        }
        if (go instanceof DataStoreGO) {
            final DataStore ds = getDataStore((DataStoreGO) go);
            if (ds != null)
                return ds.getDataSource();
        }
        return m_GO2DS.get(go);
    }

    /**
     * Unlike the GO overload, this looks only in the GO-to-source map, so a result or store GO is
     * resolved only if it was also added there.
     */
    public IDataSource getDataSource(final String goName) {
        final InOutGO go = getGO(goName);
        if (go != null) {
            return m_GO2DS.get(go);
        }
        return null;
    }

    /**
     * Linear scan over the mapped GOs comparing their text; when several share a text, whichever
     * the hash map yields first wins, and goName must not be null.
     */
    public InOutGO getGO(final String goName) {
        final Iterator<InOutGO> it = m_GO2DS.keySet().iterator();
        while (it.hasNext()) {
            final InOutGO go = it.next();
            if (goName.equals(go.getText())) {
                return go;
            }
        }
        return null;
    }

    public Collection<DataStore> getDataStores() {
        return Collections.unmodifiableCollection(m_DataStores.values());
    }

    /**
     * Builds a new Result around this composite on every call; it does not read the result source
     * set by setResult.
     */
    public DataStore getResult() {
        return new Result(this);
    }

    @Override
    public DataSchema getSchema() {
        // The result source's schema takes precedence, then the stored schema, then a new empty
        // DataSchema.
        if (m_Result != null) {
            return m_Result.getSchema();
        }
        if (m_DataSchema != null) {
            return m_DataSchema;
        }
        return new DataSchema();
    }

    public void setSchema(final DataSchema schema) {
        m_DataSchema = schema;
    }

    public void setResult(final IDataSource src) {
        m_Result = src;
    }

    public void addDataStore(final DataStoreGO go, final DataStore store) {
        m_DataStores.put(go, store);
    }

    public void addDataSource(final InOutGO go, final IDataSource src) {
        m_GO2DS.put(go, src);
    }

    /**
     * Keys by GO text, so GOs sharing a text collapse to one entry. A fresh map is built on each
     * call, so maps already handed out do not see later additions.
     */
    public Map<String, InOutGO> getGOMap() {
        final Map<String, InOutGO> map = new HashMap<String, InOutGO>();
        for (final InOutGO go : m_GO2DS.keySet()) {
            map.put(go.getText(), go);
        }
        return map;
    }

    @Override
    public void pushTo(final PushContext cxt, final DataListener dl) throws DataException {
        // The scope makes the composite's GOs visible by name to the script and the result while
        // they run; the finally block pops it even when the script or the push fails, keeping the
        // engine's scope stack balanced.
        final JavaScriptEngine engine = JavaScriptEngine.getInstance();
        engine.pushScope(new CompositeScope(this));
        try {
            initScript(cxt);
            if (m_Result != null) {
                m_Result.pushTo(cxt, dl);
            } else {
                new NullDataSource().pushTo(cxt, dl);
            }
        } finally {
            engine.popScope();
        }
    }

    public void initScript(final PushContext cxt) throws DataException {
        final String script = getJavaScript();
        // Null or whitespace-only scripts are skipped; any Throwable from the engine, errors
        // included, is rethrown as a DataException that carries it as cause.
        if (script != null && script.trim().length() > 0) {
            JavaScriptEngine e = JavaScriptEngine.getInstance();
            try {
                e.execute("Composite Script", script);
            } catch (Throwable t) {
                throw new DataException("Composite Script Error: " + t, t);
            }
        }
    }

    @Override
    public List<Parameter> getParameters() {
        return Collections.unmodifiableList(m_Parameters);
    }

    public void setParameters(final List<Parameter> ps) {
        m_Parameters.clear();
        m_Parameters.addAll(ps);
    }

    public void setDiagram(final CompositeDiagram d) {
        m_Diagram = d;
    }

    public CompositeDiagram getDiagram() {
        return m_Diagram;
    }

    public void setJavaScript(final String script) {
        // Null and empty, as StringUtil.isEmpty judges them, count as the same, so moving between
        // them never marks the source dirty; otherwise a null-aware comparison decides.
        if (StringUtil.isEmpty(m_Script) && StringUtil.isEmpty(script)) {
            return;
        }
        if (changed(script, m_Script)) {
            m_Script = script;
            setDirty(true);
        }
    }

    public String getJavaScript() {
        return m_Script;
    }

    @Override
    public boolean isDirty() {
        // With a diagram attached, any undoable diagram command also counts as dirty, even while
        // the flag is false.
        if (m_Diagram == null) {
            return m_IsDirty;
        } else {
            return m_IsDirty || m_Diagram.getCommandManager().canUndo();
        }
    }

    @Override
    public void setDirty(final boolean b) {
        if (!b && m_Diagram != null) {// reset diagram state
            // If the flag is already false, isDirty() now depends only on canUndo(), so the
            // rebuild happens only when undoable edits exist. This must come before clearing the
            // command manager, because afterwards canUndo() is false and the rebuild would be
            // skipped.
            if (!m_IsDirty) {
                rebuildFromDiagram();
            }
            m_Diagram.getCommandManager().clear();
        }
        if (b != m_IsDirty) {
            if (b) {
                m_IsDirty = true;
            } else {
                // The rebuild runs while the flag is still true so that the isDirty() check in
                // rebuildFromDiagram passes; clearing the flag first would skip it when nothing is
                // undoable.
                rebuildFromDiagram();
                m_IsDirty = false;
            }
            // Listeners are notified only on an actual transition of the flag, and a listener
            // added twice is notified twice.
            if (m_DirtyListeners != null) {
                final Iterator<IDirtyState.Listener> it = m_DirtyListeners.iterator();
                while (it.hasNext()) {
                    it.next().dirtyStateChanged(this);
                }
            }
        }
    }

    @Override
    public void addDirtyListener(final IDirtyState.Listener l) {
        if (m_DirtyListeners == null) {
            m_DirtyListeners = new ArrayList<IDirtyState.Listener>();
        }
        m_DirtyListeners.add(l);
    }

    @Override
    public void removeDirtyListener(final IDirtyState.Listener l) {
        if (m_DirtyListeners != null) {
            m_DirtyListeners.remove(l);
        }
    }

    public void setSecurity(final ISecurity sec) {
        m_Security = sec;
    }

    public ISecurity getSecurity() {
        return m_Security;
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
    }

    /**
     * Null-safe inequality: changed(null, null) is false, while changed("a", null) and
     * changed(null, "a") are true.
     */
    private boolean changed(final Object o1, final Object o2) {
        if (o1 == null) {
            return o2 != null;
        } else {
            return !o1.equals(o2);
        }
    }

    /**
     * Reverse lookup by equals over the store map, a linear scan that returns null when no entry
     * matches.
     */
    public DataStoreGO getDataStoreGo(final DataStore dstore) {
        final Set<DataStoreGO> dsGo = m_DataStores.keySet();
        for (final DataStoreGO key : dsGo) {
            final DataStore ds = m_DataStores.get(key);
            if (ds.equals(dstore))
                return key;
        }
        return null;
    }

    private String m_Name;
    private String m_Description;
    /**
     * Fallback schema, used by getSchema only while no result source is set.
     */
    private DataSchema m_DataSchema;
    private CompositeDiagram m_Diagram;
    private String m_Script;
    /**
     * Result source whose data and schema the composite hands out.
     */
    private IDataSource m_Result;

    private List<Parameter> m_Parameters = new ArrayList<Parameter>();
    /**
     * Store GO to data store; getDataSource(InOutGO) consults it first for store GOs.
     */
    private Map<DataStoreGO, DataStore> m_DataStores= new HashMap<DataStoreGO, DataStore>();
    /**
     * Every mapped GO to its data source; this is the only map searched by name lookups and by
     * getGOMap.
     */
    private Map<InOutGO, IDataSource> m_GO2DS = new HashMap<InOutGO, IDataSource>();
    private boolean m_IsDirty;

    // created lazily by addDirtyListener
    private List<IDirtyState.Listener> m_DirtyListeners;

    private ISecurity m_Security = new BasicSecurity();

    private ICachedFile m_CachedFile = new CachedFile();

}
