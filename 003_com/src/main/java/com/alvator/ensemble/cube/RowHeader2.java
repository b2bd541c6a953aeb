/*
 * A panel that shows a cube grouping's row header as a tree of labels laid out by a
 * `TreeLayoutManager` over a `HeaderTreeModel`. `refresh` must run first; it builds the model and
 * three node lists, then calls `updatePresentation`. `m_GroupList` holds every leaf and total
 * node, whatever is expanded. `m_VisibleList` holds each node reachable through expanded labels,
 * and `m_RowList` keeps just the leaves and total nodes among those, giving sheet row indices.
 * Label changes arrive at `stateChanged`, which rebuilds the lists and the layout, and a drag
 * across labels selects a row range in the `DataSheet`.
 */
package com.alvator.ensemble.cube;

import com.alvator.data2.olap.CubeGrouping;
import com.alvator.data2.olap.RootTreeNode;
import com.alvator.data2.olap.TreeNode;
import com.alvator.tree.TreeLayoutManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RowHeader2 extends JPanel implements ChangeListener
{
    /**
     * The model, grouping and layout stay null until `refresh`, so most other methods need it
     * first.
     */
    public RowHeader2(DataSheet sheet, IStyleCallback sc)
    {
        m_Sheet = sheet;
        m_StyleCallback = sc;
    }

    public void updatePresentation()
    {
        // A new table style is built from the callback colours and the grouping depth on each
        // call, so colour changes in the callback show up here.
        m_TableStyle = new TableStyle(m_StyleCallback.getColor1(),
                                      m_StyleCallback.getColor2(),
                                      m_Grouping.getDepth());
        
        m_Model.setFont(m_StyleCallback.getFont(),
                        m_StyleCallback.getFontColor(),
                        m_StyleCallback.getLineHeight());
        m_Model.setMeasureBackground(m_StyleCallback.getMeasureBackground());
        m_Model.setTableStyle(m_TableStyle);
        m_Model.updatePresentation();
        layoutUi();
    }

    /**
     * `setTotalsAfter` should be called before this, since the flag is copied into the header info
     * and orders `m_GroupList`.
     */
    public void refresh(CubeGrouping grouping)
    {
        m_Grouping = grouping;
        
        m_TableStyle = new TableStyle(m_StyleCallback.getColor1(),
                                      m_StyleCallback.getColor2(),
                                      m_Grouping.getDepth());

        RootTreeNode root = m_Grouping.getRoot();
        
        // The group list is built before the model exists because it reads only node flags, not
        // label state.
        m_GroupList.clear();
        buildGroupList(root);
        
        HeaderTreeModel.HeaderInfo hi = new HeaderTreeModel.HeaderInfo();
        hi.headerType = HeaderTreeModel.ROW;
        hi.totalAfter = m_TotalsAfter;
        hi.titles = getTitles();
        // The panel passes itself as change listener, so expanding or collapsing a total label
        // calls `stateChanged`; `m_ML` is attached to every label.
        m_Model = new HeaderTreeModel(root,
                                      m_StyleCallback,
                                      this, m_ML,
                                      m_TableStyle, hi);

        buildVisibleList(root);
        buildRowList(root);
        updatePresentation();
    }

    public boolean isExpanded(TreeNode node)
    {
        return m_Model.isExpanded(node);
    }

    public CubeGrouping getGrouping()
    {
        return m_Grouping;
    }

    //////////////////////////////////////////////////////////////////
    // implements ChangeListener
    //////////////////////////////////////////////////////////////////

    @Override
    public void stateChanged(ChangeEvent ev)
    {
        // The old layout is marked dirty before `layoutUi` replaces it with a new one, then
        // outside listeners are told.
        if (m_TreeLayout != null)
        {
            m_TreeLayout.setDirty(true);
        }
        layoutUi();
        m_ChangeSupport.fireChanged();
    }
    
    public void addChangeListener(ChangeListener cl)
    {
        m_ChangeSupport.addChangeListener(cl);
    }
    
    public void removeChangeListener(ChangeListener cl)
    {
        m_ChangeSupport.removeChangeListener(cl);
    }
    
    public void setShowParents(boolean b)
    {
        m_ShowParents = b;
    }
    
    public boolean isShowParents()
    {
        return m_ShowParents;
    }

    public void setTotalsAfter(boolean b)
    {
        m_TotalsAfter = b;
    }
    
    public boolean isTotalsAfter()
    {
        return m_TotalsAfter;
    }

    public int getRowCount()
    {
        // Counts rows from the current layout manager, so it needs a layout from `layoutUi`.
        return m_TreeLayout.getRowCount();
    }

    public int getVisibleRowCount()
    {
        return m_VisibleList.size();
    }

    public int getRowHeight(int idx)
    {
        // Every row uses the callback's line height; the index is ignored.
        return m_StyleCallback.getLineHeight();
    }

    public int getLevelCount()
    {
        return m_Grouping.getLevelCount();
    }

    public String[] getLevels()
    {
        int count = m_Grouping.getLevelCount();
        String[] ret = new String[count];
        for (int i = 0; i < ret.length; i++)
        {
            ret[i] = m_Grouping.getLevel(i).getName();
        }
        return ret;
    }

    public String[] getTitles()
    {
        // Index 0 holds the sheet's row totals title and index i holds the total title of level
        // i-1; two levels give three titles, matching the model's by-depth lookup.
        int count = m_Grouping.getLevelCount() + 1;
        String[] ret = new String[count];
        ICubePresentation cp = m_Sheet.getCubePresentation();
        ret[0] = cp.getRowTotalsTitle();
        for (int i = 1; i < ret.length; i++)
        {
            ret[i] = m_Grouping.getLevel(i - 1).getTotalTitle();
        }
        return ret;
    }

    public int getY(TreeNode node)
    {
        // Position in the full group list, or -1 if absent; this is not the visible row.
        return m_GroupList.indexOf(node);
    }
    
    public TreeNode getNode(int idx)
    {
        if (idx >= m_VisibleList.size())
        {
            return null;
        }
        return m_VisibleList.get(idx);
    }

    public TreeNode getNodeAtRow(int idx)
    {
        if (idx >= m_RowList.size())
        {
            return null;
        }
        return m_RowList.get(idx);
    }
    
    public TreeNode[] getRows()
    {
        TreeNode[] ret = new TreeNode[m_GroupList.size()];
        m_GroupList.toArray(ret);

        return ret;
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension sz = super.getPreferredSize();
        // Keeps the panel at least 32 pixels wide even with no labels.
        if (sz.width < 32)
        {
            sz.width = 32;
        }
        return sz;
    }

    public int getColumnCount()
    {
        return m_TreeLayout.getColumnCount();
    }

    public int getColumnWidth(int col)
    {
        return m_TreeLayout.getColumnWidth(col);
    }
    
    protected void applyLayoutManager()
    {
        // Builds a new layout manager on each call from the model, the fixed argument 2 and the
        // current `m_ShowParents` and `m_TotalsAfter` flags.
        m_TreeLayout = TreeLayoutManager.newInstance(m_Model,
                                           2,
                                           m_ShowParents,
                                           m_TotalsAfter);
        
        m_TreeLayout.setMinimumHeight(m_StyleCallback.getLineHeight());

        setLayout(m_TreeLayout);
        invalidate();
        validate();
    }

    protected void layoutUi()
    {
        // Both lists are cleared before rebuilding because the build methods only append.
        m_VisibleList.clear();
        m_RowList.clear();

        TreeNode root = m_Grouping.getRoot();
        buildVisibleList(root);
        buildRowList(root);
        applyLayoutManager();
    }

    /**
     * Non-leaf nodes appear only when they show totals. With a total-showing root over leaves A
     * and B, the order is root, A, B normally and A, B, root when totals come after.
     */
    private void buildGroupList(TreeNode node)
    {
        if (node.isLeaf())
        {
            m_GroupList.add(node);
        }
        else
        {
            if (m_TotalsAfter)
            {
                for (TreeNode n: node.getChildren())
                {
                    buildGroupList(n);
                }
                if (node.isShowTotals())
                {
                    m_GroupList.add(node);
                }
            }
            else
            {
                if (node.isShowTotals())
                {
                    m_GroupList.add(node);
                }

                for (TreeNode n: node.getChildren())
                {
                    buildGroupList(n);
                }
            }
        }
    }

    /**
     * Every node reached is listed, with or without totals; children are visited only when the
     * node's label is expanded, and asking the model creates that label if needed.
     */
    private void buildVisibleList(TreeNode node)
    {
        if (m_TotalsAfter)
        {
            if (m_Model.isExpanded(node))
            {
                for (TreeNode child: node.getChildren())
                {
                    buildVisibleList(child);
                }
            }
            
            m_VisibleList.add(node);
        }
        else
        {
            m_VisibleList.add(node);
            if (m_Model.isExpanded(node))
            {
                for (TreeNode child: node.getChildren())
                {
                    buildVisibleList(child);
                }
            }
        }
    }

    /**
     * Takes the same walk as `buildVisibleList` but keeps only leaves and total nodes; positions
     * in this list are the sheet rows used for selection.
     */
    private void buildRowList(TreeNode node)
    {
        if (m_TotalsAfter)
        {
            if (m_Model.isExpanded(node))
            {
                for (TreeNode n: node.getChildren())
                {
                    buildRowList(n);
                }
            }
            
            if (node.isLeaf() || node.isShowTotals())
            {
                m_RowList.add(node);
            }
        }
        else
        {
            if (node.isLeaf() || node.isShowTotals())
            {
                m_RowList.add(node);
            }

            if (m_Model.isExpanded(node))
            {
                for (TreeNode n: node.getChildren())
                {
                    buildRowList(n);
                }
            }
        }
    }

    /**
     * Listener added to every label by the model; it drives popups, row selection and click events
     * on the sheet.
     */
    private class ML extends MouseAdapter
    {
        @Override
        public void mousePressed(MouseEvent e)
        {
            // The popup trigger is checked on both press and release because platforms differ in
            // which event carries it.
            if (e.isPopupTrigger())
            {
                doPopup(e);
            }
            else
            {
                Component c = e.getComponent();
                // The pressed label's rows are kept until release so a drag can select a range.
                m_DownColumns = getRows(c);            
            }
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                doPopup(e);
            }
            else if (m_DownColumns != null)
            {
                // The release point is converted to panel coordinates to find the label under the
                // pointer, which may differ from the pressed one.
                Point pt = SwingUtilities.convertPoint(e.getComponent(),
                                                       e.getX(), e.getY(),
                                                       RowHeader2.this);
                Component c = RowHeader2.this.getComponentAt(pt);
                int[] upColumns = getRows(c);

                if (upColumns != null)
                {
                    // Takes the smallest and largest row over both ends; a press on row 2 and
                    // release on row 5 selects rows 2 to 5, and so does the reverse drag.
                    int min = m_DownColumns[0];
                    int max = m_DownColumns[0];

                    for (int i = 1; i < m_DownColumns.length; i++)
                    {
                        min = Math.min(min, m_DownColumns[i]);
                        max = Math.max(max, m_DownColumns[i]);
                    }

                    for (int i = 0; i < upColumns.length; i++)
                    {
                        min = Math.min(min, upColumns[i]);
                        max = Math.max(max, upColumns[i]);
                    }

                    // The selection changes run between `setDisableEvents(true)` and
                    // `setDisableEvents(false)`, then a single "select" event is fired.
                    m_Sheet.setDisableEvents(true);

                    // With Ctrl held the range is added to the existing selection instead of
                    // replacing it.
                    if (!e.isControlDown())
                    {
                        m_Sheet.clearSelection();
                    }
                    
                    m_Sheet.addRowSelectionInterval(min, max);
                    // Every column of the chosen rows is selected, and none when the sheet has no
                    // columns.
                    int right = m_Sheet.getColumnCount();
                    if (right > 0)
                    {
                        m_Sheet.addColumnSelectionInterval(0, right - 1);
                    }

                    m_Sheet.setDisableEvents(false);
                    fireEvent("select");
                }

                // Cleared on every non-popup release, even when no range was selected.
                m_DownColumns = null;
            }
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
            if (!SwingUtilities.isLeftMouseButton(e))
            {
                return;
            }
            
            // A click count of exactly 2 gives "doubleClick"; any other count, including 3, gives
            // "click".
            if (e.getClickCount() == 2)
            {
                fireEvent("doubleClick");
            }
            else
            {
                fireEvent("click");
            }
        }

        private void doPopup(MouseEvent e)
        {
            Component c = e.getComponent();
            if (c instanceof ExpandableLabel)
            {
                ExpandableLabel label = (ExpandableLabel)c;
                // Only expandable labels get the expand/collapse level menu.
                if (label.isExpandable())
                {
                    JPopupMenu pm = new JPopupMenu();
                    pm.add(new ExpandLevelAction(m_Model, m_Grouping, label));
                    pm.add(new CollapseLevelAction(m_Model, m_Grouping, label));
                    pm.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }

        private void fireEvent(String name)
        {
            m_Sheet.fireEvent(name);
        }

        private int[] getRows(Component c)
        {
            // Gives null for components that are not labels or have no node, so press and release
            // there select nothing.
            if (c instanceof ExpandableLabel)
            {
                TreeNode node = (TreeNode)((ExpandableLabel)c).getUserObject();
                if (node != null)
                {
                    return getTreeNodeRows(node);
                }
            }
            
            return null;
        }

        private int[] getTreeNodeRows(TreeNode node)
        {
            // A node missing from the row list, such as a non-leaf without totals, gives null.
            int idx = m_RowList.indexOf(node);
            if (idx >= 0)
            {
                return new int[] { idx };
            }
            
            return null;
        }
        
        private int[] m_DownColumns;
    }
    
    /**
     * Every leaf and total node in display order, regardless of expansion; rebuilt only by
     * `refresh`.
     */
    private List<TreeNode> m_GroupList = new ArrayList<TreeNode>();
    private List<TreeNode> m_VisibleList = new ArrayList<TreeNode>();
    /**
     * Nodes that map to sheet rows under the current expansion; `ML` turns label presses into
     * indices here.
     */
    private final List<TreeNode> m_RowList = new ArrayList<TreeNode>();

    private ChangeSupport m_ChangeSupport = new ChangeSupport(this);
    private ML m_ML = new ML();
    private HeaderTreeModel m_Model;
    private boolean m_ShowParents;
    private boolean m_TotalsAfter;
    private CubeGrouping m_Grouping;
    private IStyleCallback m_StyleCallback;
    private TableStyle m_TableStyle;
    private TreeLayoutManager m_TreeLayout;
    DataSheet m_Sheet;
}
