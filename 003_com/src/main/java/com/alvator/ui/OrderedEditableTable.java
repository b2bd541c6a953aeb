/*
 * Adds up and down buttons to the editable table and enables them from the current row selection.
 */
package com.alvator.ui;

import javax.swing.JButton;

/**
 * An EditableTable that also moves the selected row with "up" and "down".
 */
public class OrderedEditableTable extends EditableTable {
    protected JButton m_MoveUp;
    protected JButton m_MoveDown;

    public OrderedEditableTable(javax.swing.table.TableModel model, boolean edit, boolean copyPaste) {
        super(model, edit, copyPaste);
    }

    protected void addButtons() {
        m_MoveUp = addButton("up", "\u2191");
        m_MoveDown = addButton("down", "\u2193");
    }

    protected void checkEnabled() {
        super.checkEnabled();
        // Returns early while the move buttons have not been made yet.
        if (m_MoveUp == null) {
            return;
        }
        // For example, in a 5-row table with only row 4 selected, up is enabled and down is not;
        // several selected rows, or a disabled table, give -1 and disable both.
        int row = isEnabled() && m_Table.getSelectedRowCount() == 1 ? m_Table.getSelectedRow() : -1;
        m_MoveUp.setEnabled(row > 0);
        m_MoveDown.setEnabled(row >= 0 && row < m_Table.getRowCount() - 1);
    }
}
