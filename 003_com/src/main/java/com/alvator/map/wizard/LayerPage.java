/*
 * Lists the map file's layers in an ordered, editable table with a name column and an enabled
 * checkbox column. The model works on deep copies of the layers. Adding, removing, editing,
 * reordering or toggling therefore leaves the map file unchanged until performFinish passes the
 * copied list to setLayerList. Table actions reach the model through an ActionDispatcher.
 */
package com.alvator.map.wizard;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.map.I18N;
import com.alvator.map.model.Layer;
import com.alvator.map.model.MapFile;
import com.alvator.ui.OrderedEditableTable;
import com.alvator.ui.table.ElxTableModel;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.WizardPage;
import com.alvator.util.ActionDispatcher;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class LayerPage extends WizardPage
{
  public static final String PAGE_NAME = "Layer";
  LayerTableModel m_Model;
  OrderedEditableTable m_Table;

  public LayerPage()
  {
    super(PAGE_NAME, null);
    setTitle(I18N.MAP.getString("LayerPage.TITLE"));
    setMessage(I18N.MAP.getString("LayerPage.MESSAGE"));
  }

  public void setWizard(IWizard wizard)
  {
    super.setWizard(wizard);
    m_Component.setLayout(new BorderLayout());
    m_Model = new LayerTableModel(((MapWizard)wizard).m_MapFile);
    m_Table = new OrderedEditableTable(m_Model, true, false);
    m_Table.setSingleSelectionMode();
    m_Table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    TableColumnModel cm = m_Table.getTable().getColumnModel();
    // Column 1 is the enabled checkbox. Capping it at 80 pixels leaves the rest of the width to
    // the name column.
    cm.getColumn(1).setWidth(80);
    cm.getColumn(1).setMaxWidth(80);
    m_Table.addActionListener(new ActionDispatcher(m_Model));
    m_Component.add(m_Table, BorderLayout.CENTER);
  }

  public boolean isPageComplete()
  {
    return true;
  }

  public boolean performFinish()
  {
    m_Model.performFinish();
    return true;
  }

  private static final String[] COLUMNS = { "LayerPage.Layer", "LayerPage.Enabled" };

  public class LayerTableModel extends ElxTableModel
  {
    public LayerTableModel(MapFile mapFile)
    {
      super(I18N.MAP, COLUMNS);
      m_MapFile = mapFile;
      for (Layer layer : m_MapFile.getLayerList())
      {
        // Deep copies let LayerDialog edit layers in place without touching the map file before
        // performFinish.
        m_Layers.add(layer.deepCopy());
      }
    }

    public void plus()
    {
      Layer layer = new Layer();
      ElixirFrame f = Elixir.get(ElixirFrame.class);
      LayerDialog dlg = new LayerDialog(f.getFrame(), layer);
      dlg.setLocationRelativeTo(m_Component);
      f.showModal(dlg);
      // A new layer joins the list only if the dialog ends with OK.
      if (dlg.isOk())
      {
        int row = m_Layers.size();
        m_Layers.add(layer);
        fireTableRowsInserted(row, row);
      }
    }

    public void minus()
    {
      // Expects a selected row, as do edit, up and down.
      int row = m_Table.getSelectedRow();
      m_Layers.remove(row);
      fireTableRowsDeleted(row, row);
    }

    public void edit()
    {
      int row = m_Table.getSelectedRow();
      Layer layer = m_Layers.get(row);
      ElixirFrame f = Elixir.get(ElixirFrame.class);
      LayerDialog dlg = new LayerDialog(f.getFrame(), layer);
      dlg.setLocationRelativeTo(m_Component);
      f.showModal(dlg);
      if (dlg.isOk())
      {
        // The dialog has already changed the copied layer, so only a row refresh is needed.
        fireTableRowsUpdated(row, row);
      }
    }

    public void up()
    {
      int row = m_Table.getSelectedRow();
      Layer layer = m_Layers.remove(row);
      // Example: moving row 2 up removes it, reinserts it at index 1 and refreshes rows 1 and 2,
      // whose contents swapped. A row above the selection is required.
      --row;
      m_Layers.add(row, layer);
      fireTableRowsUpdated(row, row + 1);
    }

    public void down()
    {
      int row = m_Table.getSelectedRow();
      Layer layer = m_Layers.remove(row);
      // Mirrors up: row 1 moves to 2 and rows 1 and 2 refresh. A row below the selection is
      // required.
      ++row;
      m_Layers.add(row, layer);
      fireTableRowsUpdated(row - 1, row);
    }

    public int getRowCount()
    {
      return m_Layers.size();
    }

    public Class<?> getColumnClass(int columnIndex)
    {
      if (columnIndex == 0)
      {
        return String.class;
      }
      return Boolean.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
      Layer layer = m_Layers.get(rowIndex);
      if (columnIndex == 0)
      {
        return layer.getName();
      }
      return layer.isEnabled();
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
      Layer layer = m_Layers.get(rowIndex);
      if (columnIndex == 1)
      {
        // Any value but Boolean.TRUE, including null, clears the flag. Column 0 is ignored,
        // matching isCellEditable.
        layer.setEnabled(Boolean.TRUE.equals(value));
      }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      return columnIndex == 1;
    }

    public void performFinish()
    {
      m_MapFile.setLayerList(m_Layers);
    }

    private final MapFile m_MapFile;
    private final List<Layer> m_Layers = new ArrayList<Layer>();
  }
}
