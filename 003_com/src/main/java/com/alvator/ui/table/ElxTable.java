package com.alvator.ui.table;

import javax.swing.JTable;

/**
 * The project's table; subclasses choose renderers and editors per cell.
 */
public class ElxTable extends JTable {
    public ElxTable() {
        super();
    }
}
