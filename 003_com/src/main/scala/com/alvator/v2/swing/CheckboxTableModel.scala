/*
 * Backs a two-column Swing table whose column 0 is an editable checkbox and column 1 a read-only
 * name. Each row's flag lives in a mutable Row list that subclasses fill, and subclasses also
 * supply the column titles.
 */
package com.alvator.v2.swing

import javax.swing.table.AbstractTableModel

abstract class CheckboxTableModel extends AbstractTableModel() {
  class Row(val name: String, var selected: Boolean) extends Ordered[Row] {
    /**
     * Rows order by name alone, so sorting the list gives alphabetical order.
     */
    def compare(other: Row) = name.compareTo(other.name)
  }

  protected var rows: List[Row] = Nil

  def columnName(idx: Int): String

  def getColumnCount() = 2

  override def getColumnName(idx: Int): String = columnName(idx)

  override def getColumnClass(idx: Int): Class[_] = {
    // Column 1 holds the name, and any other index, 0 included, reports Boolean so JTable draws a
    // checkbox there.
    if(idx == 1) classOf[String] else classOf[java.lang.Boolean]
  }

  def getRowCount() = rows.size

  def getValueAt(row: Int, col: Int): Object = {
    val r = rows(row)
    if(col == 1) r.name else Boolean.box(r.selected)
  }

  override def isCellEditable(row: Int, col: Int) = col == 0

  override def setValueAt(obj: Object, row: Int, col: Int) {
    val r = rows(row)
    // Only a Boolean true selects the row; any other object, null included, clears it.
    r.selected = obj == true
  }

  def setSelectedRows(names: Set[String]) {
    // Every row whose name is absent from the set is cleared, and names with no matching row are
    // ignored.
    rows.foreach(f => f.selected = names.contains(f.name))
    fireTableDataChanged()
  }

  def getSelectedRows(): Set[String] = {
    rows.filter(_.selected).map(_.name).toSet
  }

  def selectAll() {
    rows.foreach(f => f.selected = true)
    fireTableDataChanged()
  }

  def selectNone() {
    rows.foreach(f => f.selected = false)
    fireTableDataChanged()
  }
}
