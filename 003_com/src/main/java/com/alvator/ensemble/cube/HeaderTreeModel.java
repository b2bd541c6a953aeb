/*
 * Adapts a `RootTreeNode` hierarchy to the tree model interface used to lay out a cube header.
 * Each `TreeNode` gets one label, created on first request and cached in `m_Components`.
 * `setMeasures` hangs an array of `MeasureNode` leaves, each with its own `MeasureLabel`, under
 * every node; measure nodes are reached only through `getMeasures`, never through `getChildren`.
 * The `setFont`, `setTableStyle` and `setMeasureBackground` setters only store values, and a later
 * `updatePresentation` call pushes them onto every label. `setMeasures` must run before
 * `getMeasures` is asked about a node.
 */
package com.alvator.ensemble.cube;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.olap.Measure;
import com.alvator.data2.olap.RootTreeNode;
import com.alvator.data2.olap.TreeNode;
import com.alvator.ensemble.I18N;
import com.alvator.tree.TreeModel;
import com.alvator.util.StringUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

public class HeaderTreeModel implements TreeModel
{
    /**
     * `COLUMN` and `ROW` reuse `ExpandableLabel`'s orientation constants; `HeaderInfo.headerType`
     * is compared with them to choose how total labels are aligned.
     */
    public static int COLUMN = ExpandableLabel.HORIZONTAL;
    public static int ROW = ExpandableLabel.VERTICAL;

    /**
     * `titles` is indexed by node depth and is read only for non-leaf nodes that show totals;
     * `totalAfter` is passed to those labels and also right-aligns column totals.
     */
    public static class HeaderInfo
    {
        public int headerType;
        public String[] titles = new String[0];
        public boolean totalAfter = false;
    }

    /**
     * A measure leaf under a tree node: `getParent` returns `parent` and `getComponent` returns
     * `label`.
     */
    public static class MeasureNode
    {
        public TreeNode parent;
        public Measure measure;
        public MeasureLabel label;
    }

    /**
     * Style values are copied from the callback once; after construction they change only through
     * `setFont`. This constructor alone leaves `m_HeaderInfo` null, and the public one fills it
     * in.
     */
    private HeaderTreeModel(RootTreeNode root, IStyleCallback callback,
                            ChangeListener cl, MouseListener ml,
                            TableStyle style)
    {
        m_Root = root;
        m_Font = callback.getFont();
        m_FontColor = callback.getFontColor();
        m_LineHeight = callback.getLineHeight();
        m_ChangeListener = cl;
        m_MouseListener = ml;
        m_TableStyle = style;
    }

    public HeaderTreeModel(RootTreeNode root, IStyleCallback callback,
                           ChangeListener cl, MouseListener ml,
                           TableStyle style,
                           HeaderInfo headerInfo)
    {
        this(root, callback, cl, ml, style);
        m_HeaderInfo = headerInfo;
    }

    /**
     * Measure labels built later by `setMeasures` take this colour at once; existing ones get it
     * only at the next `updatePresentation`.
     */
    public void setMeasureBackground(Color c)
    {
        m_MeasureBackground = c;
    }

    public void setTableStyle(TableStyle style)
    {
        m_TableStyle = style;
    }

    public void setFont(Font font, Color fontColor, int lineHeight)
    {
        m_Font = font;
        m_FontColor = fontColor;
        m_LineHeight = lineHeight;
    }

    /**
     * Walks the whole tree, so `getComponent` creates a label for any node not yet cached. It then
     * restyles every measure label of every node with the current background, font and line
     * height.
     */
    public void updatePresentation()
    {
        updateRootPresentation(m_Root);

        for (MeasureNode[] nodes: m_MeasureMap.values())
        {
            for (int i = 0; i < nodes.length; i++)
            {
                nodes[i].label.setBackground(m_MeasureBackground);
                nodes[i].label.updatePresentation(m_Font, m_FontColor, m_LineHeight);
            }
        }
    }

    /**
     * Handles the root apart from other nodes because only the root has the reduced-height rule
     * below.
     */
    private void updateRootPresentation(RootTreeNode node)
    {
        JComponent component = getComponent(node);
        if (component instanceof ExpandableLabel)
        {
            int height = m_LineHeight;
            // A root that neither shows totals nor has a name gets a fixed height of 8 instead of
            // the line height; with a line height of 18 and an unnamed root without totals, its
            // label gets 8.
            if (!node.isShowTotals() && StringUtil.isEmpty(node.getName()))
            {
                height = 8;
            }
            ExpandableLabel e = (ExpandableLabel)component;
            e.updatePresentation(m_Font, m_FontColor, height);
            e.setBackground(m_TableStyle.getTreeColor(node.getDepth()));
        }

        // Children go through the general method, which recurses depth-first.
        for (TreeNode child: node.getChildren())
        {
            updatePresentation(child);
        }
    }

    private void updatePresentation(TreeNode node)
    {
        JComponent component = getComponent(node);
        if (component instanceof ExpandableLabel)
        {
            ExpandableLabel e = (ExpandableLabel)component;
            e.updatePresentation(m_Font, m_FontColor, m_LineHeight);
            // The background is chosen by the node's depth from the current table style, so a new
            // style set through `setTableStyle` shows up here.
            e.setBackground(m_TableStyle.getTreeColor(node.getDepth()));
        }

        for (TreeNode child: node.getChildren())
        {
            updatePresentation(child);
        }
    }

    public void setMeasures(Measure[] measures)
    {
        // An empty array is rejected before any state changes, so the previous measures and map
        // stay in place.
        if (measures.length == 0)
        {
            throw new IllegalArgumentException("measures.length==null");
        }

        // `m_Measures` must be replaced before `buildMeasures`, which sizes each node's array from
        // it; the map is cleared so nodes no longer under the root drop out.
        m_Measures = measures;
        m_MeasureMap.clear();
        buildMeasures(m_Root);
    }

    //////////////////////////////////////////////////////////////////
    // implement TreeModel
    //////////////////////////////////////////////////////////////////

    @Override
    public List<TreeNode> getChildren(Object node)
    {
        // Measure nodes are leaves here; callers find them through `getMeasures` instead.
        if (node instanceof MeasureNode)
        {
            return Collections.emptyList();
        }
        else
        {
            return ((TreeNode)node).getChildren();
        }
    }

    @Override
    public JComponent getComponent(Object node)
    {
        // A measure node's label was built in `buildMeasureNode`; tree nodes go through the lazy
        // cache.
        if (node instanceof MeasureNode)
        {
            return ((MeasureNode)node).label;
        }

        return getComponent((TreeNode)node);
    }

    @Override
    public Object getParent(Object node)
    {
        if (node instanceof MeasureNode)
        {
            return ((MeasureNode)node).parent;
        }

        return ((TreeNode)node).getParent();
    }

    @Override
    public Object getRoot()
    {
        return m_Root;
    }

    @Override
    public boolean hasChildren(Object node)
    {
        if (node instanceof MeasureNode)
        {
            return false;
        }

        return !((TreeNode)node).isLeaf();
    }

    @Override
    public boolean isExpanded(Object node)
    {
        if (node instanceof MeasureNode)
        {
            return false;
        }

        // Asking about a tree node creates its label if needed. The cast holds because the private
        // `getComponent` builds only `ExpandableLabel` or its `FixedExpandedLabel` subtype.
        ExpandableLabel c = (ExpandableLabel)getComponent((TreeNode)node);
        return c.isExpanded();
    }
    
    public void expandAll()
    {
        expandAll(m_Root);
    }

    /**
     * The overload lets a caller expand only a subtree; labels for nodes not yet shown are created
     * along the way.
     */
    public void expandAll(TreeNode node)
    {
        // This node's label is expanded, then each descendant's in turn.
        ExpandableLabel c = (ExpandableLabel)getComponent(node);
        c.setExpanded(true);

        for (TreeNode child: node.getChildren())
        {
            expandAll(child);
        }
    }

    @Override
    public int getMeasureCount()
    {
        // Zero until `setMeasures` has run.
        if (m_Measures == null)
        {
            return 0;
        }

        return m_Measures.length;
    }

    @Override
    public int getDepth(Object node)
    {
        return ((TreeNode)node).getDepth();
    }

    @Override
    public boolean hasMeasures(Object node)
    {
        // Only tree nodes flagged to show totals report measures, so a leaf without the flag gives
        // false here even though `isShowTotals(Object)` gives true for it.
        if (m_Measures == null)
        {
            return false;
        }

        if (node instanceof TreeNode)
        {
            return ((TreeNode)node).isShowTotals();
        }

        return false;
    }

    @Override
    public List<MeasureNode> getMeasures(Object node)
    {
        if (m_Measures == null)
        {
            return Collections.emptyList();
        }

        // The lookup uses the node as key, so the node must have been under the root when
        // `setMeasures` last ran. The array is copied into a new list, so changing the list leaves
        // the map alone.
        MeasureNode[] ms = m_MeasureMap.get(node);
        List<MeasureNode> ret = new ArrayList<MeasureNode>();
        for (int i = 0; i < ms.length; i++)
        {
            ret.add(ms[i]);
        }

        return ret;
    }

    @Override
    public boolean isShowTotals(Object node)
    {
        if (node instanceof TreeNode)
        {
            TreeNode tn = (TreeNode)node;
            // Leaves always count as showing totals, whatever their flag says.
            return tn.isLeaf() || tn.isShowTotals();
        }

        return false;
    }

    //////////////////////////////////////////////////////////////////
    // implementation
    //////////////////////////////////////////////////////////////////

    private JComponent getComponent(TreeNode node)
    {
        // Labels are created once per node and reused, so expansion state kept in a label survives
        // later layout passes.
        ExpandableLabel c = m_Components.get(node);
        if (c == null)
        {
            // There are three kinds of label. A leaf gets a plain non-button label. A non-leaf
            // without totals gets a `FixedExpandedLabel`. A non-leaf with totals gets a button
            // label with a title; only that kind receives the change listener.
            if (node.isLeaf())
            {
                c = new ExpandableLabel(m_Font, m_FontColor, false, node.getName());
            }
            else
            {
                if (!node.isShowTotals())
                {
                    c = new FixedExpandedLabel(m_Font, m_FontColor, node.getName());
                }
                else
                {
                    // Titles are indexed by depth, so `titles` needs at least depth+1 entries.
                    // `RowHeader2` supplies `levelCount + 1` titles, with index 0 used for the
                    // root.
                    String title = m_HeaderInfo.titles[node.getDepth()];
                    // `ROW` headers always align right. `COLUMN` headers align right only when
                    // totals come after their children, and otherwise left; for example, a
                    // `COLUMN` header with `totalAfter` false gets `LEFT`.
                    int align = SwingConstants.LEFT;
                    if (m_HeaderInfo.headerType == ROW)
                    {
                        align = SwingConstants.RIGHT;
                    }
                    else if (m_HeaderInfo.headerType == COLUMN
                             && m_HeaderInfo.totalAfter)
                    {
                        align = SwingConstants.RIGHT;
                    }

                    c = new ExpandableLabel(m_Font, m_FontColor, true, node.getName(), title,
                                            m_HeaderInfo.headerType, align, m_HeaderInfo.totalAfter);
                    c.addChangeListener(m_ChangeListener);
                }
            }
            
            // Mouse handlers map a label back to its node through this user object, as
            // `RowHeader2`'s listener does.
            c.setUserObject(node);
            c.addMouseListener(m_MouseListener);
            
            c.setBorder(BorderFactory.createEtchedBorder());
            // Sets the starting background; `updatePresentation` resets it whenever the style
            // changes.
            c.setBackground(m_TableStyle.getTreeColor(node.getDepth()));

            m_Components.put(node, c);
        }

        return c;
    }

    /**
     * Pre-order walk that gives every node, root and leaves included, its own array with one
     * `MeasureNode` per measure, whether or not the node shows totals.
     */
    private void buildMeasures(TreeNode node)
    {
        MeasureNode ms[] = new MeasureNode[m_Measures.length];
        for (int i = 0; i < ms.length; i++)
        {
            ms[i] = buildMeasureNode(node, m_Measures[i]);
        }
        
        m_MeasureMap.put(node, ms);
        
        for (TreeNode child: node.getChildren())
        {
            buildMeasures(child);
        }
    }

    private MeasureNode buildMeasureNode(TreeNode parent, Measure m)
    {
        MeasureNode node = new MeasureNode();
        node.measure = m;
        node.parent = parent;
        // The label text comes from `getMeasureName`; `MeasureLabel.getText` then adds the node
        // name in front of it.
        node.label = new MeasureLabel(m_Font, m_FontColor, false,
                                      getMeasureName(parent, m), parent, m);
        node.label.setBackground(m_MeasureBackground);
        node.label.addChangeListener(m_ChangeListener);
        node.label.addMouseListener(m_MouseListener);
        
        return node;
    }

    /**
     * Joins the names along the node's path with '/'. With an empty column-name pattern it returns
     * the measure's result name alone; otherwise it fills the pattern from a variable map. For
     * path names "A","B" and result name "Sum", the keys are "0"=A, "1"=B, hierarchy=A/B and
     * *=A/B/Sum.
     */
    public static String getMeasureName(TreeNode g, Measure m)
    {
        TreeNode[] path = g.getPath();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < path.length; i++)
        {
            sb.append(path[i].getName());
            if (i < path.length - 1)
            {
                sb.append('/');
            }
        }
        String baseName = sb.toString();
        
        String pattern = m.getColumnNamePattern();
        if (StringUtil.isEmpty(pattern))
        {
            return m.getResultName();
        }

        // When every name on the path is empty, the localized string under key `CubeHeader.All`
        // stands in for the hierarchy.
        if (StringUtil.isEmpty(baseName))
        {
            baseName = I18N.ENSEMBLE.getString("CubeHeader.All");
        }
        
        // A node name that itself contains '/' yields extra numbered components, and
        // `String.split` drops trailing empty ones.
        String components[] = baseName.split("/");

        ArgumentMap.CallbackMap varSub = new ArgumentMap.CallbackMap();
        for (int i = 0; i < components.length; i++)
        {
            varSub.put(String.valueOf(i), components[i]);
        }

        String resultName = m.getResultName();
        varSub.put("hierarchy", baseName);
        varSub.put("field", m.getName());
        varSub.put("measure", resultName);
        varSub.put("fn", m.getFunction().getName());
        varSub.put("*", baseName + '/' + resultName);
        
        return ArgumentMap.substitute(pattern, varSub);
    }

    /**
     * Cache of one label per tree node; the shown code never clears it, so labels last as long as
     * the model.
     */
    private Map<TreeNode, ExpandableLabel> m_Components = new HashMap<TreeNode, ExpandableLabel>();

    private RootTreeNode m_Root;
    private ChangeListener m_ChangeListener;
    private MouseListener m_MouseListener;
    private TableStyle m_TableStyle;

    /**
     * Rebuilt as a whole by `setMeasures`; empty before that call.
     */
    private Map<TreeNode, MeasureNode[]> m_MeasureMap = new HashMap<TreeNode, MeasureNode[]>();
    private Font m_Font;
    private Color m_FontColor;

    private Color m_MeasureBackground = Color.WHITE;
    private int m_LineHeight;

    /**
     * Null until `setMeasures`; `getMeasureCount`, `hasMeasures` and `getMeasures` check for that.
     */
    private Measure[] m_Measures;
    private HeaderInfo m_HeaderInfo;
}
