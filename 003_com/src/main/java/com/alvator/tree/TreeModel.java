package com.alvator.tree;

import java.util.List;

import javax.swing.JComponent;

/**
 * A tree of header labels for TreeLayoutManager: each node has a component, a depth and, when
 * it shows totals, measure nodes (whose components label the measure columns or rows).
 */
public interface TreeModel {
    Object getRoot();

    Object getParent(Object node);

    List<?> getChildren(Object node);

    boolean hasChildren(Object node);

    boolean isExpanded(Object node);

    JComponent getComponent(Object node);

    int getDepth(Object node);

    boolean isShowTotals(Object node);

    int getMeasureCount();

    boolean hasMeasures(Object node);

    List<?> getMeasures(Object node);
}
