package com.alvator.tree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Lays out the labels of a TreeModel as a table header, adding them to the container itself.
 * With COLUMNS each tree level is a band of rows: a node's label spans the columns of its
 * visible descendants, a collapsed node or leaf reaches down to the last level, and each column
 * slot (a leaf, a collapsed node, or the totals of an expanded node) holds one column per
 * measure, labelled in a last row. ROWS is the same turned on its side. showParents false
 * leaves the labels of expanded nodes out; totalsAfter puts a node's totals slot after its
 * children instead of before them.
 */
public class TreeLayoutManager implements LayoutManager {
    public static final int COLUMNS = 1;
    public static final int ROWS = 2;

    public static TreeLayoutManager newInstance(TreeModel model, int orientation,
            boolean showParents, boolean totalsAfter) {
        return new TreeLayoutManager(model, orientation, showParents, totalsAfter);
    }

    protected TreeLayoutManager(TreeModel model, int orientation, boolean showParents,
            boolean totalsAfter) {
        m_Model = model;
        m_Columns = orientation == COLUMNS;
        m_ShowParents = showParents;
        m_TotalsAfter = totalsAfter;
    }

    public void setDirty(boolean dirty) {
        m_Dirty = dirty;
    }

    public void setMinimumHeight(int h) {
        m_MinimumHeight = h;
    }

    public int getColumnCount() {
        build();
        return m_Widths.length;
    }

    public int getRowCount() {
        build();
        return m_Heights.length;
    }

    public int getColumnWidth(int idx) {
        build();
        return m_Widths[idx];
    }

    /**
     * Keeps the column at that width until the layout is built again.
     */
    public void forceWidth(int idx, int width) {
        build();
        m_Widths[idx] = width;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        build();
        return new Dimension(sum(m_Widths, 0, m_Widths.length), sum(m_Heights, 0, m_Heights.length));
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        build();
        if (m_Container != parent) {
            parent.removeAll();
            for (Cell c : m_Cells) {
                parent.add(c.comp);
            }
            m_Container = parent;
        }
        for (Cell c : m_Cells) {
            c.comp.setBounds(sum(m_Widths, 0, c.x), sum(m_Heights, 0, c.y),
                    sum(m_Widths, c.x, c.x + c.w), sum(m_Heights, c.y, c.y + c.h));
        }
    }

    // A label placed on the grid: its first column and row and how many it spans.
    private static class Cell {
        JComponent comp;
        int x, y, w, h;
    }

    private void build() {
        if (!m_Dirty && m_Widths != null) {
            return;
        }
        m_Dirty = false;
        m_Container = null;
        m_Cells.clear();
        m_Slots.clear();
        Object root = m_Model.getRoot();
        int base = m_Model.getDepth(root);
        m_MaxDepth = base;
        maxDepth(root, base);
        int measures = Math.max(1, m_Model.getMeasureCount());
        int levels = m_MaxDepth - base + 1 + (m_Model.getMeasureCount() > 0 ? 1 : 0);
        place(root, base, measures);
        if (m_Model.getMeasureCount() > 0) {
            for (int s = 0; s < m_Slots.size(); s++) {
                List<?> ms = m_Model.getMeasures(m_Slots.get(s));
                for (int m = 0; m < ms.size(); m++) {
                    add(m_Model.getComponent(ms.get(m)), s * measures + m, levels - 1, 1, 1);
                }
            }
        }
        int across = m_Slots.size() * measures;
        if (!m_Columns) {
            // ROWS: slots run down and levels across.
            for (Cell c : m_Cells) {
                int x = c.x, w = c.w;
                c.x = c.y; c.w = c.h;
                c.y = x; c.h = w;
            }
        }
        m_Widths = new int[m_Columns ? across : levels];
        m_Heights = new int[m_Columns ? levels : across];
        for (int i = 0; i < m_Heights.length; i++) {
            m_Heights[i] = m_MinimumHeight;
        }
        // Single cells first; then a spanning cell that needs more widens its last column or row.
        for (int pass = 0; pass < 2; pass++) {
            for (Cell c : m_Cells) {
                Dimension d = c.comp.getPreferredSize();
                fit(m_Widths, c.x, c.w, d.width, pass);
                fit(m_Heights, c.y, c.h, d.height, pass);
            }
        }
    }

    private void maxDepth(Object node, int depth) {
        m_MaxDepth = Math.max(m_MaxDepth, depth);
        if (m_Model.hasChildren(node) && m_Model.isExpanded(node)) {
            for (Object child : m_Model.getChildren(node)) {
                maxDepth(child, m_Model.getDepth(child));
            }
        }
    }

    /**
     * Lays the node and its visible descendants out from the next free slot.
     */
    private void place(Object node, int base, int measures) {
        int depth = m_Model.getDepth(node) - base;
        int first = m_Slots.size();
        if (m_Model.hasChildren(node) && m_Model.isExpanded(node)) {
            boolean totals = m_Model.isShowTotals(node);
            if (totals && !m_TotalsAfter) {
                m_Slots.add(node);
            }
            for (Object child : m_Model.getChildren(node)) {
                place(child, base, measures);
            }
            if (totals && m_TotalsAfter) {
                m_Slots.add(node);
            }
            if (m_ShowParents) {
                add(m_Model.getComponent(node), first * measures, depth,
                        (m_Slots.size() - first) * measures, 1);
            }
        } else {
            m_Slots.add(node);
            add(m_Model.getComponent(node), first * measures, depth, measures,
                    m_MaxDepth - base - depth + 1);
        }
    }

    // Cells are built as (slot, level) and turned for ROWS at the end of build.
    private void add(JComponent comp, int slot, int level, int slots, int levels) {
        Cell c = new Cell();
        c.comp = comp;
        c.x = slot;
        c.y = level;
        c.w = slots;
        c.h = levels;
        m_Cells.add(c);
    }

    private static void fit(int[] sizes, int from, int span, int size, int pass) {
        if ((span == 1) != (pass == 0)) {
            return;
        }
        int have = sum(sizes, from, from + span);
        if (have < size) {
            sizes[from + span - 1] += size - have;
        }
    }

    private static int sum(int[] a, int from, int to) {
        int ret = 0;
        for (int i = from; i < to; i++) {
            ret += a[i];
        }
        return ret;
    }

    private final TreeModel m_Model;
    private final boolean m_Columns;
    private final boolean m_ShowParents;
    private final boolean m_TotalsAfter;
    private boolean m_Dirty = true;
    private int m_MinimumHeight;
    private int m_MaxDepth;
    private int[] m_Widths;
    private int[] m_Heights;
    private Container m_Container;
    private final List<Cell> m_Cells = new ArrayList<Cell>();
    private final List<Object> m_Slots = new ArrayList<Object>();
}
