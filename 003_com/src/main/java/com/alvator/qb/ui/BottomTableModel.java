/*
 * Presents the model's selected columns as a grid, with one table column per selected QBColumn and
 * one row per column property. Reads and edits go straight to the QBColumn objects, and each edit
 * fires a "column" change on the QBModel so other listeners can regenerate. A "selected-columns"
 * change rebuilds the table structure.
 */
package com.alvator.qb.ui;

import com.alvator.ensemble.I18N;
import com.alvator.qb.model.QBColumn;
import com.alvator.qb.model.QBModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.AbstractTableModel;

class BottomTableModel extends AbstractTableModel implements PropertyChangeListener {
  private QBModel m_Model;

  public BottomTableModel(QBModel model) {
    this.m_Model = model;
    this.m_Model.addPropertyChangeListener(this);
  }

  public void setModel(QBModel model) {
    if (this.m_Model != null)
      this.m_Model.removePropertyChangeListener(this);
    this.m_Model = model;
    this.m_Model.addPropertyChangeListener(this);
    fireTableStructureChanged();
  }

  /**
   * Only selection changes alter the column count or headers, so other events are ignored here.
   */
  public void propertyChange(PropertyChangeEvent ev) {
    if (ev.getPropertyName().equals("selected-columns"))
      fireTableStructureChanged();
  }

  public int getColumnCount() {
    return this.m_Model.getSelectedColumnCount();
  }

  public String getColumnName(int idx) {
    return this.m_Model.getSelectedColumn(idx).getName();
  }

  /**
   * ROWS_UI[0] is the "Column" label, which has no data row, so 8 labels give 7 rows indexed 0 to
   * 6. Row 0 is ROWS[1] "Schema" and row 6 is ROWS[7] "Having", matching the switch cases in
   * getValueAt and setValueAt.
   */
  public int getRowCount() {
    return ROWS_UI.length - 1;
  }

  public Object getValueAt(int row, int col) {
    QBColumn data = this.m_Model.getSelectedColumn(col);

    switch (row) {
      case 0:
        return data.getTable().getSchema();
      case 1:
        return data.getTable().getName();
      case 2:
        return data.getColumnAlias();
      case 3:
        // The stored sort index picks the label, e.g. 2 gives "Descending".
        return SORTS[data.getSort()];
      case 4:
        return data.getWhere();
      case 5:
        return data.getAggregate();
      case 6:
        return data.getHaving();
    }
    return "";
  }

  /**
   * Schema and table come from the owning table and are read-only. Alias, sort, where, aggregate
   * and having are editable.
   */
  public boolean isCellEditable(int row, int col) {
    if (row == 0)
      return false;
    if (row == 1)
      return false;
    return true;
  }

  public void setValueAt(Object obj, int row, int col) {
    if (obj == null)
      return;
    QBColumn data = this.m_Model.getSelectedColumn(col);

    switch (row) {
      case 2:
        data.setColumnAlias(obj.toString());
        break;
      case 3:
        // Sort cells hold labels from SORTS, so the label is turned back into its index before it
        // is stored.
        data.setSort(getSortIndex((String)obj));
        break;
      case 4:
        data.setWhere(obj.toString());
        break;
      case 5:
        data.setAggregate(obj.toString());
        break;
      case 6:
        data.setHaving(obj.toString());
        break;
    }

    // Fired after the column is updated so that model listeners, such as the SQL view, see the new
    // values.
    this.m_Model.firePropertyChange("column", null, data);
  }

  /**
   * Linear search of SORTS. An unknown label, e.g. "Up", yields 0, which is "None".
   */
  private int getSortIndex(String s) {
    for (int i = 0; i < SORTS.length; i++) {
      if (SORTS[i].equals(s))
        return i;
    }
    return 0;
  }

  public static final String[] SORTS = new String[] { "None", "Ascending", "Descending" };
  public static final String[] AGGREGATES = new String[] { "", "AVG", "COUNT", "MAX", "MIN", "SUM" };

  static final String[] ROWS = new String[] { "Column", "Schema", "Table", "Alias", "Sort", "Where", "Aggregate", "Having" };

  /**
   * Localised row labels, filled once at class load from "QBTable."-prefixed resource keys, e.g.
   * "QBTable.Sort".
   */
  static final String[] ROWS_UI = new String[ROWS.length];

  static {
    for (int i = 0; i < ROWS.length; i++)
      ROWS_UI[i] = I18N.ENSEMBLE.getString("QBTable." + ROWS[i]);
  }
}
