package com.alvator.ui.tree;

import javax.swing.JTree;

/**
 * Static helpers for trees.
 */
public class TreeUtil {
    private TreeUtil() {
    }

    /**
     * Expands every node; rows opened on the way are visited too.
     */
    public static void expandAll(JTree tree) {
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }
}
