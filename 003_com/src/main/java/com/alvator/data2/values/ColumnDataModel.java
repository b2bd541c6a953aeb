/*
 * Table model for a two-column list of counts and values. Each addData call appends one Pair and
 * notifies listeners of that single inserted row, and getValues returns the value strings in row
 * order.
 */
package com.alvator.data2.values;

import com.alvator.ensemble.I18N;
import com.alvator.ui.table.ElxTableModel;
import com.alvator.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of the distinct values of a column with their counts.
 */
public class ColumnDataModel extends ElxTableModel {

  public ColumnDataModel() {
    super(I18N.ENSEMBLE, COLUMNS);
  }

  /**
   * The row goes at the end, so its index equals the size before the add; passing that index as
   * both bounds reports exactly one inserted row.
   */
  public void addData(Long key, String value) {
    int idx = m_Rows.size();
    m_Rows.add(new Pair<Long, String>(key, value));
    fireTableRowsInserted(idx, idx);
  }

  public void addData(Pair<Long, String> pair) {
    int idx = m_Rows.size();
    m_Rows.add(new Pair<Long, String>(pair.first, pair.second));
    fireTableRowsInserted(idx, idx);
  }

  // LISTTABLEMODEL
  @Override
  public int getRowCount() {
    return m_Rows.size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    Pair<Long, String> pair = m_Rows.get(rowIndex);
    // Column 0 is the count, and every other column index returns the value.
    if (columnIndex == 0) {
      return pair.first;
    }
    return pair.second;
  }

  public List<String> getValues() {
    List<String> ret = new ArrayList<String>();
    for (Pair<Long, String> p : m_Rows) {
      ret.add(p.second);
    }

    return ret;
  }

  // ATTRIBUTES
  private List<Pair<Long, String>> m_Rows = new ArrayList<Pair<Long, String>>();

  public static final String[] COLUMNS = {"ColumnDataModel.COUNT", "ColumnDataModel.VALUE"};
}
