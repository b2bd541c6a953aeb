/*
 * Sizes JTable columns from the preferred widths of their rendered header and cell contents, and
 * ends active cell editing. The best-width methods share one pattern. Each column's header and
 * every row's cell are measured, the widest is kept and capped at a limit, and a margin is added.
 * Variants also spread spare table width across the columns or include editor components in the
 * measurement.
 */
package com.alvator.ui;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Some useful utilities to add to swing tables.
 *
 */
public class TableUtil {
    /**
     * Commits the current edit if the editor accepts it, then detaches the editor. Does nothing
     * when no cell is being edited.
     */
    public static void disposeEditor(JTable t) {
        TableCellEditor editor = t.getCellEditor();
        if (editor != null) {
            editor.stopCellEditing();
            t.removeEditor();
        }
    }

    /**
     * Fixes a column to the width of its header text, looked up in the bundle by key, plus extra
     * pixels. Preferred and maximum width are both set, so the column cannot be dragged wider. A
     * missing key throws MissingResourceException.
     */
    public static void setColumnWidth(JTable table, TableColumn col, ResourceBundle rb, String key, int extra) {
        JTableHeader header = table.getTableHeader();
        TableCellRenderer renderer = header.getDefaultRenderer();
        Component label = renderer.getTableCellRendererComponent(table, rb.getString(key), false, false, 0, 0);
        int width = label.getPreferredSize().width + extra;
        col.setPreferredWidth(width);
        col.setMaxWidth(width);
    }

    /**
     * Places no cap on the measured width.
     */
    public static void setBestColumnWidths(JTable table, int margin) {
        setBestColumnWidths(table, margin, Integer.MAX_VALUE);
    }

    public static void setBestColumnWidths(JTable table, int margin, int limit) {
        TableModel model = table.getModel();
        TableColumnModel cm = table.getColumnModel();

        if (cm.getColumnCount() == 0) return;

        // Column 0's header renderer, or else the header's default, is used to measure every
        // column's header.
        TableCellRenderer hr = cm.getColumn(0).getHeaderRenderer();
        if (hr == null) {
            hr = table.getTableHeader().getDefaultRenderer();
        }
        if (hr == null) {
            return;
        }

        // Iterates model columns but indexes the column model with the same number, so both must
        // list the same columns in the same order.
        for (int col = 0; col < model.getColumnCount(); col++) {
            TableCellRenderer r = table.getDefaultRenderer(model.getColumnClass(col));
            Component h = hr.getTableCellRendererComponent(table, cm.getColumn(col).getHeaderValue(), false, false, 0, 0);
            int maxWidth = h.getPreferredSize().width;
            // Every row is rendered once per column, so the cost grows with rows times columns.
            for (int i = 0; i < model.getRowCount(); i++) {
                Component c = r.getTableCellRendererComponent(table, model.getValueAt(i, col), false, false, i, col);
                int w = c.getPreferredSize().width;
                if (maxWidth < w) {
                    maxWidth = w;
                }
            }

            // The cap applies before the margin, so a column can end up as wide as limit plus
            // margin. A header of 40, cells of 55 and 120, a limit of 100 and a margin of 8 give
            // 108.
            if (maxWidth > limit) {
                maxWidth = limit;
            }
            cm.getColumn(col).setPreferredWidth(maxWidth + margin);
        }
    }

    public static void setBestColumnWidths(JTable table, int margin, int limit, int preferredTableWidth) {
        TableModel model = table.getModel();
        TableColumnModel cm = table.getColumnModel();
        int count = cm.getColumnCount();
        if (count == 0) return;
        int[] widths = new int[count];
        int totalWidth = 0;

        TableCellRenderer hr = cm.getColumn(0).getHeaderRenderer();
        if (hr == null) {
            hr = table.getTableHeader().getDefaultRenderer();
        }
        if (hr == null) {
            return;
        }

        for (int col = 0; col < count; col++) {
            TableCellRenderer r = table.getDefaultRenderer(model.getColumnClass(col));
            Component h = hr.getTableCellRendererComponent(table, cm.getColumn(col).getHeaderValue(), false, false, 0, 0);
            int maxWidth = h.getPreferredSize().width;
            for (int i = 0; i < model.getRowCount(); i++) {
                Component c = r.getTableCellRendererComponent(table, model.getValueAt(i, col), false, false, i, col);
                int w = c.getPreferredSize().width;
                if (maxWidth < w) {
                    maxWidth = w;
                }
            }

            if (maxWidth > limit) {
                maxWidth = limit;
            }
            widths[col] = maxWidth + margin;
            totalWidth += widths[col];
        }

        // This is the spare width after the measured columns, less one pixel per column as slack.
        // When nothing is spare, the measured widths are kept and no column is shrunk.
        int diff = preferredTableWidth - totalWidth;
        diff -= count; // give it some space

        if (diff > 0) {
            int cols = count;
            // Dividing what is left by the columns still to fill hands out all of diff, with the
            // remainder going to later columns: diff 10 over 3 columns gives 3, 3 and 4.
            for (int col = 0; col < count; col++) {
                int part = diff / cols;
                widths[col] += part;
                diff -= part;
                cols--;
            }
        }

        for (int col = 0; col < count; col++) {
            cm.getColumn(col).setPreferredWidth(widths[col]);
        }
    }

    /**
     * Works like setBestColumnWidths, but also measures each cell's default editor component.
     */
    public static void setBestColumnWidthsEx(JTable table, int margin) {
        setBestColumnWidthsEx(table, margin, Integer.MAX_VALUE);
    }

    public static void setBestColumnWidthsEx(JTable table, int margin, int limit) {
        TableModel model = table.getModel();
        TableColumnModel cm = table.getColumnModel();

        if (cm.getColumnCount() == 0) return;

        TableCellRenderer hr = cm.getColumn(0).getHeaderRenderer();
        if (hr == null) {
            hr = table.getTableHeader().getDefaultRenderer();
        }
        if (hr == null) {
            return;
        }

        for (int col = 0; col < model.getColumnCount(); col++) {
            TableCellRenderer r = table.getDefaultRenderer(model.getColumnClass(col));
            TableCellEditor e = table.getDefaultEditor(model.getColumnClass(col));
            Component h = hr.getTableCellRendererComponent(table, cm.getColumn(col).getHeaderValue(), false, false, 0, 0);
            int maxWidth = h.getPreferredSize().width;
            for (int i = 0; i < model.getRowCount(); i++) {
                Component c = r.getTableCellRendererComponent(table, model.getValueAt(i, col), false, false, i, col);
                int w = c.getPreferredSize().width;
                if (maxWidth < w) {
                    maxWidth = w;
                }
                if (e != null) {
                    // Each cell's value is passed to the editor as its initial value, and the
                    // editor component's width counts toward the maximum as well.
                    Component c2 = e.getTableCellEditorComponent(table, model.getValueAt(i, col), false, i, col);
                    if (c2 != null) {
                        int w2 = c2.getPreferredSize().width;
                        if (maxWidth < w2) {
                            maxWidth = w2;
                        }
                    }
                }
            }

            if (maxWidth > limit) {
                maxWidth = limit;
            }
            cm.getColumn(col).setPreferredWidth(maxWidth + margin);
        }
    }
}
