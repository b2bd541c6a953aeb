package com.alvator.ui.table;

import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * A table model whose column names are the bundle's texts for the given keys.
 */
public abstract class ElxTableModel extends AbstractTableModel {
    private final ResourceBundle m_Bundle;
    private final String[] m_ColumnKeys;

    public ElxTableModel(ResourceBundle bundle, String[] columnKeys) {
        m_Bundle = bundle;
        m_ColumnKeys = columnKeys;
    }

    public int getColumnCount() {
        return m_ColumnKeys.length;
    }

    public String getColumnName(int col) {
        return m_Bundle.getString(m_ColumnKeys[col]);
    }
}
