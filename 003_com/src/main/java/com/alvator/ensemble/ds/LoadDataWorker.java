/*
 * Loads a data table's model from a data source as an abortable background job. The constructor
 * rebuilds a composite source from its diagram, collects parameter values when no push context is
 * given, and calls start only if that succeeds. construct then locks the model and pushes the
 * source's data into it through the context. interrupt and finished both refresh the table and
 * drop the context and the collected values.
 */
package com.alvator.ensemble.ds;

import com.alvator.arch.Elixir;
import com.alvator.arch.worker.AbortableSwingWorker;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceDSL;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ui.ThrobbingPushContext;

import java.util.HashMap;
import java.util.Map;

/**
 * This class handles the lengthy task of loading the DataTableModel from the data source.
 */
public class LoadDataWorker extends AbortableSwingWorker
{
  public LoadDataWorker (DataTable table, IDataSource src, DataStore store, PushContext cxt)
  {
    super ("Load " + src.getName ());

    m_DataTable = table;
    m_DataSource = src;
    m_DataStore = store;
    m_Context = cxt;

    if (m_DataSource instanceof CompositeDataSource)
      ((CompositeDataSource) m_DataSource).rebuildFromDiagram ();

    // Without a context, the parameters are collected first and loading only starts if that succeeds
    if (m_Context == null)
    {
      if (m_DataStore.isResult ())
      {
        // For a result store the source's own parameters are requested; getParams fills m_Values,
        // and when it returns false the worker is never started.
        if (DataTable.getParams (m_DataSource.getParameters (), m_Values, new DataSourceDSL (m_DataSource)))
          start ();
      }
      else
      {
        // Otherwise the store's parameters are collected and the store's own data source replaces
        // the one passed in, so that is the source construct pushes from.
        if (DataTable.getParams (m_DataStore.getParameters (), m_Values, new DataSourceDSL (m_DataSource)))
        {
          m_DataSource = m_DataStore.getDataSource ();
          start ();
        }
      }
    }
    else
      start ();
  }

  @Override
  public Object construct ()
  {
    DataTableModel model = m_DataTable.getModel ();
    PushContext cxt = m_Context;
    Map<String, String> values = m_Values;

    // Locking the model keeps other code that synchronizes on it out while the data is being
    // pushed.
    synchronized (model)
    {
      model.setCountAll (m_DataTable.isCountAllRecords ());

      try
      {
        // When no context was given, one is built from the collected values and kept in m_Context.
        if (cxt == null)
          cxt = m_Context = ThrobbingPushContext.getPushContext (values);
        register (cxt);
        model.setPushContext (cxt);
        m_DataSource.pushTo (cxt, model);

      }
      catch (DataException ex)
      {
        Elixir.error (I18N.ENSEMBLE.getString ("GenerateDataWorker.ERROR_LOADING_DATA"), ex);
      }
    }
    return null;
  }

  @Override
  public void interrupt ()
  {
    super.interrupt ();
    m_DataTable.getModel ().fireTableStructureChanged ();
    m_DataTable.updateDecorations ();
    m_Context = null;
    m_Values = null;
  }

  @Override
  public void finished ()
  {
    super.finished ();
    m_DataTable.getModel ().fireTableStructureChanged ();
    m_DataTable.updateDecorations ();
    m_Context = null;
    m_Values = null;
  }

  private DataTable m_DataTable;
  private IDataSource m_DataSource;
  private DataStore m_DataStore;

  private PushContext m_Context;
  private Map<String, String> m_Values = new HashMap<> ();
}
