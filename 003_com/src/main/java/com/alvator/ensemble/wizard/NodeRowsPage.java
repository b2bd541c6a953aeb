package com.alvator.ensemble.wizard;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataSchema;
import com.alvator.ensemble.I18N;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.table.ElxTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * The child rows of a flow node that its builder reads (sort keys, filter conditions, join keys,
 * measures, dimensions, derived columns) in a table: a cell takes one of its column's choices (the
 * node's input columns, or the values the builder knows) where it has some, free text otherwise.
 * Rows are added and removed with the buttons; the wizard writes them to the node on finish.
 */
public class NodeRowsPage extends RelativeLayoutWizardPage implements ActionListener {
   /**
    * choices[i] lists the values of column i, or is null for free text; a new row starts on each
    * column's first choice.
    */
   public NodeRowsPage(String name, String next, String[] headerKeys, Object[][] choices) {
      super(name, next);
      I18N.ENSEMBLE_MAP.injectObject(null, this, name + "Page");
      m_Choices = choices;
      m_Model = new ElxTableModel(I18N.ENSEMBLE, headerKeys) {
         public int getRowCount() {
            return m_Rows.size();
         }

         public Object getValueAt(int row, int col) {
            return m_Rows.get(row)[col];
         }

         public boolean isCellEditable(int row, int col) {
            return true;
         }

         public void setValueAt(Object value, int row, int col) {
            m_Rows.get(row)[col] = value;
            fireTableCellUpdated(row, col);
         }
      };
      m_Table = SwingFactory.newTable();
      m_Table.setModel(m_Model);
      for (int i = 0; i < choices.length; i++)
         if (choices[i] != null)
            m_Table.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(new JComboBox<Object>(choices[i])));
      for (String b : new String[] { "add", "remove" })
         {
         addButton(b, this).setActionCommand(b);
         stickTop(b);
         }
      m_Component.add(SwingFactory.newScrollPane("table", m_Table));
      stickRight("remove");
      putLeft("add", "remove", -5);
      putBelow("table", "add,remove", 5);
      stickLeft("table");
      stickRight("table");
      stickBottom("table");
      I18N.ENSEMBLE_MAP.injectComponents("NodeRowsPage.", m_Component);
   }

   /** The names of the schema's columns, none without a schema. */
   public static String[] columns(DataSchema schema) {
      String[] ret = new String[schema == null ? 0 : schema.getColumnCount()];
      for (int i = 0; i < ret.length; i++)
         ret[i] = schema.getColumnName(i);
      return ret;
   }

   /**
    * A row of the values of the columns; a value after them (the node's child the row shows) is
    * kept with the row for the wizard.
    */
   public void addRow(Object... values) {
      m_Rows.add(values);
      m_Model.fireTableDataChanged();
   }

   /** The rows, a cell being edited taken first. */
   public List<Object[]> getRows() {
      if (m_Table.isEditing())
         m_Table.getCellEditor().stopCellEditing();
      return m_Rows;
   }

   public void actionPerformed(ActionEvent ev) {
      getRows();
      if ("add".equals(ev.getActionCommand()))
         {
         Object[] row = new Object[m_Model.getColumnCount()];
         for (int i = 0; i < row.length; i++)
            row[i] = m_Choices[i] == null ? "" : m_Choices[i].length > 0 ? m_Choices[i][0] : null;
         addRow(row);
         }
      else if (m_Table.getSelectedRow() >= 0)
         {
         m_Rows.remove(m_Table.getSelectedRow());
         m_Model.fireTableDataChanged();
         }
   }

   private Object[][] m_Choices;
   private List<Object[]> m_Rows = new ArrayList<Object[]>();
   private ElxTableModel m_Model;
   private JTable m_Table;
}
