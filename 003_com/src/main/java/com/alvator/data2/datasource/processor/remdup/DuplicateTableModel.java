/*
 * Table model behind the duplicate-test table: one row per input schema column, showing its name,
 * its type and an editable check box that marks it as a test column. Checked names are kept in a
 * sorted set keyed by column name, so they survive as names rather than row positions. They are
 * pruned against the schema when read back.
 */
package com.alvator.data2.datasource.processor.remdup;

import com.alvator.data2.DataSchema;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.processor.ProcessorWizard;
import com.alvator.ui.table.ElxTableModel;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

class DuplicateTableModel extends ElxTableModel
{
  public DuplicateTableModel(ProcessorWizard wiz)
  {
      super(I18N.ENSEMBLE, COLUMNS);
      m_Schema = wiz.getInputSchema();
  }

  public int getRowCount()
  {return(m_Schema != null) ? m_Schema.getColumnCount() : 0;}

  public Class<?> getColumnClass(int columnIndex)
  {
      if (columnIndex == 2)
          return Boolean.class;
      return String.class;
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
      if (columnIndex == 0)
          return m_Schema.getColumnName(rowIndex);
      if (columnIndex == 1)
          return m_Schema.getColumnType(rowIndex).getI18NName();
      // Column 2 is the check box, which is true when the row's column name is in the test set.
      return m_Test.contains(m_Schema.getColumnName(rowIndex)) ? Boolean.TRUE : Boolean.FALSE;
  }

  public boolean isCellEditable(int rowIndex, int columnIndex)
  {return columnIndex == 2;}

  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
      String s = m_Schema.getColumnName(rowIndex);
      if (Boolean.TRUE.equals(aValue))
          m_Test.add(s);
      else
          m_Test.remove(s);
  }

  public void selectAll()
  {
      int count = m_Schema.getColumnCount();
      for (int i = 0; i < count; i++)
          m_Test.add(m_Schema.getColumnName(i));
      fireTableRowsUpdated(0, count - 1);
  }

  public void deselectAll()
  {
      m_Test.clear();
      int count = m_Schema.getColumnCount();
      fireTableRowsUpdated(0, count - 1);
  }

  /**
   * Adds to the current set without clearing it; duplicate names collapse in the set.
   */
  public void setTests(String[] tests)
  {
      for (int i = 0; i < tests.length; i++)
          m_Test.add(tests[i]);
  }

  public String[] getTests()
  {
      Set<String> available = new HashSet<String>();
      int cols = m_Schema.getColumnCount();
      for (int i = 0; i < cols; i++)
          available.add(m_Schema.getColumnName(i));
      // Names no longer present in the schema, for example ones restored from a node, are dropped
      // here. The result follows the set's sorted order.
      m_Test.retainAll(available);
      String[] ret = new String[m_Test.size()];
      m_Test.toArray(ret);
      return ret;
  }

  private static final String[] COLUMNS = {
      "TableModel.Name",
      "TableModel.Type",
      "TableModel.Test"
  };

  private DataSchema m_Schema;
  private Set<String> m_Test = new TreeSet<String>();
}
