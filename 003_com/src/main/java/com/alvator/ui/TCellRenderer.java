/*
 * Renders a cell through one reused label. For a tree, it hands the default tree renderer a
 * substitute value, the IRenderable's name or the JLabel's text, and then sets the icon. For a
 * table, it sets colours, text and icon itself. Both paths first unwrap a DefaultMutableTreeNode
 * to its user object, and both give back the same renderer instance, so each call must set every
 * property a previous cell may have left behind.
 */
package com.alvator.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A tree and table renderer that shows an IRenderable (also inside a DefaultMutableTreeNode) by
 * its name and icon; in a tree, a JLabel node shows by its text and icon.
 */
public class TCellRenderer extends DefaultTreeCellRenderer implements TableCellRenderer {
    /**
     * Returns a tree node's user object and any other value unchanged, so a node holding an
     * IRenderable renders like the IRenderable itself.
     */
    private static Object unwrap(Object value) {
        if (value instanceof DefaultMutableTreeNode) {
            return ((DefaultMutableTreeNode) value).getUserObject();
        }
        return value;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                  boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus) {
        Object o = unwrap(value);
        if (o instanceof IRenderable) {
            IRenderable r = (IRenderable) o;
            // The name is passed in as the value so the default renderer sets the text, colours
            // and its own icon; the IRenderable's icon then replaces that icon, but only when it
            // is not null.
            super.getTreeCellRendererComponent(tree, r.getName(), sel, expanded, leaf, row, hasFocus);
            if (r.getIcon() != null) {
                setIcon(r.getIcon());
            }
            return this;
        }
        if (o instanceof JLabel) {
            // Unlike the IRenderable case, the label's icon is set even when it is null, which
            // leaves the node with no icon.
            super.getTreeCellRendererComponent(tree, ((JLabel) o).getText(), sel, expanded, leaf, row, hasFocus);
            setIcon(((JLabel) o).getIcon());
            return this;
        }
        // Any other value goes to the default renderer exactly as passed, not unwrapped.
        return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        Object o = unwrap(value);
        // Opaque makes the label fill its bounds with the background chosen next, taken from the
        // table's selection or normal colour.
        setOpaque(true);
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        if (o instanceof IRenderable) {
            setText(((IRenderable) o).getName());
            setIcon(((IRenderable) o).getIcon());
        } else {
            // A null value shows an empty cell rather than the text "null", and the icon is
            // cleared so the previous cell's icon does not carry over.
            setText(o == null ? "" : o.toString());
            setIcon(null);
        }
        return this;
    }
}
