/*
 * Forwards every TableModel call, including equals, hashCode and toString, to the model in
 * m_Parent, as a base for subclasses that override selected methods.
 */
package com.alvator.ui;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class TableModelWrapper implements TableModel {
    /**
     * No constructor here sets this, so a subclass must assign it before any method is called;
     * otherwise the calls throw NullPointerException.
     */
    protected TableModel m_Parent;

    public void addTableModelListener(TableModelListener l) {
        // Listeners are attached to the parent itself, so the events it fires reach them directly
        // from it.
        m_Parent.addTableModelListener(l);
    }

    public boolean equals(Object obj) {
        return m_Parent.equals(obj);
    }

    public Class<?> getColumnClass(int columnIndex) {
        return m_Parent.getColumnClass(columnIndex);
    }

    public int getColumnCount() {
        return m_Parent.getColumnCount();
    }

    public String getColumnName(int columnIndex) {
        return m_Parent.getColumnName(columnIndex);
    }

    public int getRowCount() {
        return m_Parent.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return m_Parent.getValueAt(rowIndex, columnIndex);
    }

    public int hashCode() {
        return m_Parent.hashCode();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return m_Parent.isCellEditable(rowIndex, columnIndex);
    }

    public void removeTableModelListener(TableModelListener l) {
        m_Parent.removeTableModelListener(l);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        m_Parent.setValueAt(aValue, rowIndex, columnIndex);
    }

    public String toString() {
        return m_Parent.toString();
    }
}
