/*
 * Shows the attribute records of the wizard's current shapes in a read-only table. Each time the
 * page becomes visible, loadData compares the wizard's shapes with the ones last loaded. Only if
 * they differ does it clear the table or start a DataLoader, which pushes the records into the
 * table model in the background. Its finished step then reports a failure or fits the column
 * widths.
 */
package com.alvator.map.wizard;

import com.alvator.arch.Elixir;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataException;
import com.alvator.data2.DataTable;
import com.alvator.data2.DefaultPushContext;
import com.alvator.ensemble.ds.DataTableModel;
import com.alvator.map.I18N;
import com.alvator.map.IShapes;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.SwingWorker;
import com.alvator.ui.TableUtil;
import com.alvator.ui.wizard.IWizard;

import javax.swing.JTable;

class DataPage extends RelativeLayoutWizardPage
{
  public static final String PAGE_NAME = "Data";

  DataTableModel m_TableModel;
  JTable m_Table;
  /**
   * Shapes last loaded into the table. They are compared by identity, so revisiting the page with
   * the same object does not reload.
   */
  IShapes m_CachedShapes;

  public DataPage()
  {
    super(PAGE_NAME, ConfigPage.PAGE_NAME);
    I18N.MAP_MAP.injectObject(null, this, "DataPage");
  }

  public void setWizard(IWizard wizard)
  {
    super.setWizard(wizard);
    m_TableModel = new DataTableModel();
    m_TableModel.setShowColumnTypes(true);
    m_TableModel.setThrobber(null);
    m_Table = SwingFactory.newTable();
    m_Table.setModel(m_TableModel);
    m_Table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // The table only displays data; disabling it stops the user from selecting or editing rows.
    m_Table.setEnabled(false);
    m_Component.add(SwingFactory.newScrollPane("table", m_Table));
    stickLeft("table");
    stickTop("table");
    stickRight("table");
    stickBottom("table");
  }

  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    if (visible)
    {
      loadData();
    }
  }

  protected void loadData()
  {
    MapWizard mapWizard = (MapWizard)m_Wizard;
    IShapes shapes = mapWizard.m_Shapes;
    if (shapes != m_CachedShapes)
    {
      // The cache is updated before the load starts, so a failed load is not retried on a later
      // visit unless the wizard's shapes object changes.
      m_CachedShapes = shapes;
      if (shapes != null)
      {
        DataTable records = mapWizard.m_Shapes.getRecords();
        SwingWorker worker = new DataLoader(records);
        worker.start();
      }
      else
      {
        m_TableModel.clear();
      }
    }
  }

  public boolean isPageComplete()
  {
    return true;
  }

  public void performFinish()
  {
  }

  private class DataLoader extends SwingWorker
  {
    private DataTable m_Records;

    public DataLoader(DataTable records)
    {
      m_Records = records;
    }

    public Object construct()
    {
      try
      {
        DefaultPushContext cxt = new DefaultPushContext();
        m_TableModel.setPushContext(cxt);
        m_Records.pushTo(cxt, m_TableModel);
        // construct yields either Boolean.TRUE or the caught DataException, and finished tells
        // them apart with instanceof Exception.
        return Boolean.TRUE;
      }
      catch (DataException ex)
      {
        return ex;
      }
    }

    public void finished()
    {
      Object value = getValue();
      if (value instanceof Exception)
      {
        Elixir.error(I18N.MAP.getString("MapWizard.CANT_READ_DATA"), (Exception)value);
      }
      else
      {
        // Column widths are fitted only after a successful load, when the model holds the data.
        TableUtil.setBestColumnWidths(m_Table, 5);
      }
    }
  }
}
