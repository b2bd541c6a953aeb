/*
 * Table model of name/value rows. Names arrive as resource keys and are stored already translated
 * through the ENSEMBLE bundle, so the first column holds localized text and the second holds the
 * value as a string. The key constants below are the keys callers pass to addInfo.
 */
package com.alvator.data2.values;

import com.alvator.ensemble.I18N;
import com.alvator.ui.table.ElxTableModel;
import com.alvator.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of column statistics as localized name/value rows.
 */
public class ColumnInfoModel extends ElxTableModel {

  public ColumnInfoModel() {
    super(I18N.ENSEMBLE, COLUMNS);
  }

  /**
   * The key is looked up once, on insertion, so the row keeps the bundle text from that moment.
   * The row is appended at the end and a single-row insert is fired.
   */
  public void addInfo(String key, String value) {
    int idx = m_Rows.size();
    m_Rows.add(new Pair<String, String>(I18N.ENSEMBLE.getString(key), value));
    fireTableRowsInserted(idx, idx);
  }

  /**
   * The number becomes plain decimal text without grouping, e.g. 1500 becomes "1500".
   */
  public void addInfo(String key, long value) {
    addInfo(key, String.valueOf(value));
  }

  // LISTTABLEMODEL
  @Override
  public int getRowCount() {
    return m_Rows.size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    Pair<String, String> pair = m_Rows.get(rowIndex);
    if (columnIndex == 0) {
      return pair.first;
    }
    return pair.second;
  }

  // ATTRIBUTES
  private List<Pair<String, String>> m_Rows = new ArrayList<Pair<String, String>>();

  public static final String[] COLUMNS = {"ColumnInfoModel.NAME", "ColumnInfoModel.VALUE"};

  public static final String ROW_COUNT     = "ColumnInfoModel.ROW_COUNT";
  public static final String NULL_COUNT    = "ColumnInfoModel.NULL_COUNT";
  public static final String PERCENT_NULL  = "ColumnInfoModel.PERCENT_NULL";
  public static final String MIN_LENGTH    = "ColumnInfoModel.MIN_LENGTH";
  public static final String MAX_LENGTH    = "ColumnInfoModel.MAX_LENGTH";
  public static final String UNIQUE_VALUES = "ColumnInfoModel.UNIQUE_VALUES";
  public static final String PERCENT_UNIQUE = "ColumnInfoModel.PERCENT_UNIQUE";
  public static final String MIN_VALUE = "ColumnInfoModel.MIN_VALUE";
  public static final String MAX_VALUE = "ColumnInfoModel.MAX_VALUE";
  public static final String AVERAGE_VALUE = "ColumnInfoModel.AVERAGE_VALUE";
}
