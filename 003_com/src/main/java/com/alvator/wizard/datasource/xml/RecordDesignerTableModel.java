/*
 * Backs the record designer grid, where each table column is one field of the record being
 * designed. Rows 0 to 2 hold the field name, relative XPath and merge and are editable; rows from
 * 3 on show read-only records from the last DataTable passed to setRows. The last column is always
 * a blank <New> placeholder: typing into it makes it a real field and appends a fresh placeholder,
 * with RecordDesigner told to add a view column. The XPath and merge arrays include that
 * placeholder as their last entry.
 */
package com.alvator.wizard.datasource.xml;

import com.alvator.data2.DataRecord;
import com.alvator.data2.DataTable;
import com.alvator.data2.datasource.xml.Merge;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class RecordDesignerTableModel extends AbstractTableModel
{
  /**
   * One designed field; new fields start with empty name and XPath and the SPACE merge.
   */
  private class Column
  {
    public String fieldName = "";
    public String relativeXPath = "";
    public Merge merge = Merge.SPACE;
  }

  /**
   * Starts with a single field named from the "Field_1" resource with XPath ".", followed by the
   * empty <New> placeholder.
   */
  public RecordDesignerTableModel(RecordDesigner rd)
  {
    m_RecordDesigner = rd;

    // Start with one column plus the trailing <New> column
    Column col = new Column();
    col.fieldName = m_RecordDesigner.getI18NString("Field_1");
    col.relativeXPath = ".";
    m_Columns.add(col);
    col = new Column();
    m_Columns.add(col);
  }

  public String[] getRelativeXPaths()
  {
    // The array has one entry per column, including the trailing placeholder.
    String[] ret = new String[m_Columns.size()];
    for (int i = 0; i < ret.length; i++)
      ret[i] = m_Columns.get(i).relativeXPath;
    return ret;
  }

  public Merge[] getMerges()
  {
    Merge[] ret = new Merge[m_Columns.size()];
    for (int i = 0; i < ret.length; i++)
      ret[i] = m_Columns.get(i).merge;
    return ret;
  }

  public void setRows(DataTable table)
  {
    // Record rows sit below the three header rows, so five records occupy rows 3 to 7; the old
    // range is reported deleted before the new one is reported inserted.
    if (m_Recs.length > 0)
      fireTableRowsDeleted(3, m_Recs.length + 2);
    m_Recs = table.getRecords();
    if (m_Recs.length > 0)
      fireTableRowsInserted(3, m_Recs.length + 2);
  }

  public void rowsUpdated()
  {
    fireTableDataChanged();
  }

  public int getRowCount()
  {
    return 3 + m_Recs.length;
  }

  public int getColumnCount()
  {
    return m_Columns.size();
  }

  public Class<?> getColumnClass(int column)
  {
    return String.class;
  }

  public String getColumnName(int column)
  {
    // Only the last column is titled <New>; the others are numbered from 1.
    if (column == m_Columns.size() - 1)
      return m_RecordDesigner.getI18NString("<New>");
    return Integer.toString(column + 1);
  }

  public boolean isCellEditable(int row, int column)
  {
    // Only the field name, XPath and merge rows are editable
    return (row < 3);
  }

  public Object getValueAt(int row, int column)
  {
    // Columns beyond the list, such as a view column not yet matched by the model, show as empty.
    if (column >= m_Columns.size())
    {
      return "";
    }
    else if (row == 0)
    {
      Column col = m_Columns.get(column);
      return col.fieldName;
    }
    else if (row == 1)
    {
      Column col = m_Columns.get(column);
      return col.relativeXPath;
    }
    else if (row == 2)
    {
      Column col = m_Columns.get(column);
      return col.merge;
    }
    else
    {
      {
        // Records whose data array is shorter than the column index fall through to the empty
        // string below.
        int remainder = row - 3;
        Object[] data = m_Recs[remainder].getData();
        if (column < data.length)
          return data[column];
      }
    }

    return "";
  }

  /**
   * Sets a header value directly, without RecordDesigner.refreshTable and without the placeholder
   * handling of setValueAt.
   */
  public void setStandardValueAt(Object o, int row, int column)
  {
    Column col;
    try
    {
      // An index past the end makes ArrayList.get throw; the catch then appends a column to both
      // the model and the view.
      col = m_Columns.get(column);
    }
    catch (Exception ex)
    {
      // New column implies need to add columns in UI.
      col = new Column();
      m_Columns.add(col);
      m_RecordDesigner.addColumn();
    }

    // Rows other than 0 to 2 change nothing.
    switch (row)
    {
      case 0 : col.fieldName = o.toString(); break;
      case 1 : col.relativeXPath = o.toString(); break;
      case 2 : col.merge = (Merge)o; break;
    }
  }

  public void setValueAt(Object o, int row, int column)
  {
    // Only existing columns are accepted here; the <New> column is the last of them.
    Column col = m_Columns.get(column);

    switch (row)
    {
      case 0 : col.fieldName = o.toString(); break;
      case 1 : col.relativeXPath = o.toString(); break;
      case 2 : col.merge = (Merge)o; break;
    }

    // Add Column
    if (column == m_Columns.size() - 1)
    {
      m_Columns.add(new Column());
      m_RecordDesigner.addColumn();
    }

    m_RecordDesigner.refreshTable();
  }

  public void deleteColumn(int column)
  {
    // The model and the view are both shrunk at the same index to keep columns aligned.
    m_Columns.remove(column);
    m_RecordDesigner.removeColumn(column);
    m_RecordDesigner.refreshTable();
  }

  private RecordDesigner m_RecordDesigner;
  private DataRecord[] m_Recs = new DataRecord[0];
  private List<Column> m_Columns = new ArrayList<Column>();

}
