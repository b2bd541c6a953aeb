package com.alvator.wizard.datasource.xml;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the record designer's text cells; an XPath too long for its column shows in full as
 * the tooltip.
 */
class RecordDesignerTableRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        String text = value == null ? null : value.toString();
        setToolTipText(text == null || text.length() == 0 ? null : text);
        return this;
    }
}
