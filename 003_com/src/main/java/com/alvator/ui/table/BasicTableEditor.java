package com.alvator.ui.table;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Base of a component that both renders and edits a table cell.
 */
public abstract class BasicTableEditor extends AbstractCellEditor
    implements TableCellEditor, TableCellRenderer {
}
