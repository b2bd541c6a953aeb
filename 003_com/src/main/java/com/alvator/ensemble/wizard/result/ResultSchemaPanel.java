/*
 * Shows the columns of a DataSchema as rows in a single-selection JTable. ColumnModel reads the
 * panel's m_Columns list and its noDiscard flag directly. setSchema rebuilds that list and
 * refreshes the table, and getDiscardSet reads the discard flags back. Table column 0 is either a
 * 1-based row number or an editable Include check box. Columns 1 and 2 come from
 * SchemaColumn.getData. Subclasses can supply their own model and row objects through
 * newColumnModel and newColumn.
 */
package com.alvator.ensemble.wizard.result;

import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.ensemble.I18N;
import com.alvator.ui.table.ElxTableModel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * The columns of a schema in a table. With discards, the first column is a check box: unticked
 * columns form the discard set. Without, it is the column number and a row can be selected.
 */
public class ResultSchemaPanel extends JPanel {
   /**
    * Defaults to the discard form, so column 0 is an editable check box.
    */
   public ResultSchemaPanel() {
      this(false);
   }

   public ResultSchemaPanel(boolean noDiscard) {
      super(new BorderLayout());
      setName("schema");
      // Must be set before newColumnModel runs, because that method picks the header keys from
      // this flag.
      m_NoDiscard = noDiscard;
      m_Model = newColumnModel();
      m_ColumnTable = new JTable(m_Model);
      m_ColumnTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      add(new JScrollPane(m_ColumnTable), BorderLayout.CENTER);
   }

   protected ColumnModel newColumnModel() {
      // With noDiscard the headers are Column, Name, Type; otherwise the first header is Include.
      return new ColumnModel(this, m_NoDiscard ? COLUMNS : DISCARD_COLUMNS);
   }

   protected SchemaColumn newColumn() {
      return new SchemaColumn();
   }

   public void setSchema(DataSchema schema, Set<String> discards) {
      // A null schema leaves the table empty, and a null discard set keeps every column.
      m_Columns.clear();
      if (schema != null)
         for (int i = 0; i < schema.getColumnCount(); i++)
            {
            SchemaColumn col = newColumn();
            col.name = schema.getColumnName(i);
            col.type = schema.getColumnType(i);
            col.attrs = schema.getAttributes(i);
            // Matching is by exact name: with discards {"id"}, the column "id" starts with its
            // check box unticked.
            col.discard = discards != null && discards.contains(col.name);
            m_Columns.add(col);
            }
      // Makes the table reread all rows, since the list was replaced wholesale.
      m_Model.fireTableDataChanged();
   }

   public Set<String> getDiscardSet() {
      Set<String> ret = new HashSet<String>();
      for (SchemaColumn col : m_Columns)
         if (col.discard)
            ret.add(col.name);
      return ret;
   }

   public int getColumnCount() {
      return m_Columns.size();
   }

   public SchemaColumn getColumn(int idx) {
      return m_Columns.get(idx);
   }

   public int getSelection() {
      return m_ColumnTable.getSelectedRow();
   }

   public String getSelectedName() {
      int idx = getSelection();
      // getSelectedRow returns -1 when no row is selected, which maps to null here.
      return idx < 0 ? null : m_Columns.get(idx).name;
   }

   /**
    * Selects the first row whose name equals the given one. When none matches, the selection is
    * cleared only if clearing is allowed; otherwise the previous row stays selected.
    */
   public void setSelectedName(String name) {
      for (int i = 0; i < m_Columns.size(); i++)
         if (m_Columns.get(i).name.equals(name))
            {
            m_ColumnTable.setRowSelectionInterval(i, i);
            return;
            }
      if (m_AllowClearSelection)
         m_ColumnTable.clearSelection();
   }

   public void setAllowClearSelection(boolean b) {
      m_AllowClearSelection = b;
   }

   public void addListSelectionListener(ListSelectionListener l) {
      m_ColumnTable.getSelectionModel().addListSelectionListener(l);
   }

   public static class SchemaColumn {
      /**
       * Every column index reports String. ColumnModel asks only the first row, so all rows must
       * agree on column classes.
       */
      public Class<?> getClass(int idx) {
         return String.class;
      }

      public Object getData(int idx) {
         if (idx == 1) return name;
         if (idx == 2) return type;
         return null;
      }

      public void setValue(Object value, int idx) {
      }

      public String name = "";
      public DataType type = DataType.UNKNOWN;
      public DataAttributes attrs;
      public boolean discard;
   }

   public static class ColumnModel extends ElxTableModel {
      public ColumnModel(ResultSchemaPanel panel, String[] headerKeys) {
         super(I18N.ENSEMBLE, headerKeys);
         m_Panel = panel;
      }

      public int getRowCount() {
         return m_Panel.m_Columns.size();
      }

      public Class<?> getColumnClass(int idx) {
         // Integer or Boolean in column 0 lets JTable render a number or a check box. For an empty
         // list the other columns fall back to String.
         if (idx == 0) return m_Panel.m_NoDiscard ? Integer.class : Boolean.class;
         if (m_Panel.m_Columns.isEmpty()) return String.class;
         return m_Panel.m_Columns.get(0).getClass(idx);
      }

      public Object getValueAt(int row, int col) {
         SchemaColumn c = m_Panel.m_Columns.get(row);
         if (col == 0)
            return m_Panel.m_NoDiscard ? Integer.valueOf(row + 1) : Boolean.valueOf(!c.discard);
         return c.getData(col);
      }

      public boolean isCellEditable(int row, int col) {
         // Only the Include check box is editable, and only in the discard form.
         return col == 0 && !m_Panel.m_NoDiscard;
      }

      public void setValueAt(Object value, int row, int col) {
         SchemaColumn c = m_Panel.m_Columns.get(row);
         if (col == 0)
            c.discard = !Boolean.TRUE.equals(value);
         else
            c.setValue(value, col);
         fireTableCellUpdated(row, col);
      }

      private ResultSchemaPanel m_Panel;
   }

   private static final String[] COLUMNS = { "TableModel.Column", "TableModel.Name", "TableModel.Type" };
   private static final String[] DISCARD_COLUMNS = { "TableModel.Include", "TableModel.Name", "TableModel.Type" };

   protected JTable m_ColumnTable;
   private ColumnModel m_Model;
   private boolean m_NoDiscard;
   private boolean m_AllowClearSelection = true;
   private List<SchemaColumn> m_Columns = new ArrayList<SchemaColumn>();
}
