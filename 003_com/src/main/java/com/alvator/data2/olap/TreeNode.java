/*
 * A node in a tree that mirrors a tree of data sets; each node holds its data set and a tree index
 * of the rows left on its branch. A child registers itself with its parent on construction and
 * takes the parent's depth plus one, so depths run from 0 at the root. The build methods walk the
 * subtree to list its leaves, all of its nodes, or the path back to the root.
 */
package com.alvator.data2.olap;

import com.alvator.util.StrBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>TreeNode</code>
 *
 */
public class TreeNode
{
    public static final TreeNode[] EMPTY_ARRAY = new TreeNode[0];

    /**
     * Root constructor: depth 0, no parent, and the tree index is the data set's own index, so ds
     * must not be null here.
     */
    protected TreeNode(IDataSet ds)
    {
        m_Parent = null;
        m_DataSet = ds;
        m_Depth = 0;
        m_TreeIndex = m_DataSet.getIndex();
    }

    public TreeNode(TreeNode parent, IDataSet ds, Index treeIndex)
    {
        if (parent == null)
        {
            throw new IllegalArgumentException("parent cannot be null");
        }
        m_Parent = parent;
        m_DataSet = ds;
        m_TreeIndex = treeIndex;
        // Creating a child is enough to attach it to the parent. Adding it again through addChild
        // would list it twice, since duplicates are not checked.
        m_Parent.addChild(this);
        m_Depth = m_Parent.m_Depth + 1;
    }

    public boolean isLeaf()
    {
        return m_Children.isEmpty();
    }

    public void addChild(TreeNode child)
    {
        m_Children.add(child);
    }

    public void removeChild(TreeNode child)
    {
        m_Children.remove(child);
    }

    public Index getTreeIndex()
    {
        return m_TreeIndex;
    }

    public IDataSet getDataSet()
    {
        return m_DataSet;
    }

    /**
     * Unlike getTreeIndex, this is the data set's full index, not narrowed by the ancestors.
     */
    public Index getIndex()
    {
        return m_DataSet.getIndex();
    }

    public TreeNode getParent()
    {
        return m_Parent;
    }

    public List<TreeNode> getChildren()
    {
        return m_Children;
    }

    public int getDepth()
    {
        return m_Depth;
    }

    /**
     * Returns the greatest depth in this subtree, counted from the root; a leaf returns its own
     * depth.
     */
    public int getMaxDepth()
    {
        int depth = m_Depth;
        for (TreeNode n : m_Children)
        {
            int d = n.getMaxDepth();
            if (d > depth)
            {
                depth = d;
            }
        }
        return depth;
    }

    public void setName(String name)
    {
        m_Name = name;
    }

    public String getName()
    {
        if (m_Name != null)
        {
            return m_Name;
        }
        // An explicit name wins, then the data set's name, then All for a node without a data set.
        if (m_DataSet != null)
        {
            return m_DataSet.getName();
        }
        return "All";
    }

    public TreeNode getChild(String name)
    {
        // Linear search that returns the first child whose name matches; a null name throws
        // NullPointerException.
        for (TreeNode child : m_Children)
        {
            if (name.equals(child.getName()))
            {
                return child;
            }
        }
        return null;
    }

    public TreeNode[] getPath()
    {
        // The array has depth+1 slots, and buildPath fills them from this node upward, so a
        // depth-2 node yields [root, parent, this].
        TreeNode[] ret = new TreeNode[m_Depth + 1];
        buildPath(ret);
        return ret;
    }

    public boolean isShowTotals()
    {
        return m_DataSet.getLevel().isShowTotals();
    }

    public void buildLeaves(List<TreeNode> leaves)
    {
        // Depth-first, so leaves are added left to right in child order.
        if (m_Children.size() == 0)
        {
            leaves.add(this);
        }
        else
        {
            for (TreeNode child : m_Children)
            {
                child.buildLeaves(leaves);
            }
        }
    }

    public void buildAll(List<TreeNode> leaves)
    {
        // Post-order: children are added before their parent, so this node comes last in its own
        // subtree.
        for (TreeNode n : m_Children)
        {
            n.buildAll(leaves);
        }
        leaves.add(this);
    }

    protected void buildPath(TreeNode[] path)
    {
        path[m_Depth] = this;
        if (m_Parent != null)
        {
            m_Parent.buildPath(path);
        }
    }

    public String toString()
    {
        StrBuffer sb = new StrBuffer();
        buildString(sb, 0);
        return sb.toString();
    }

    private void buildString(StrBuffer sb, int depth)
    {
        for (int i = 0; i < depth; i++)
        {
            sb.append("  ");
        }
        if (m_DataSet != null)
        {
            sb.append(m_DataSet.getName());
        }
        else
        {
            sb.append("Null DataSet");
        }
        sb.append("\n");
        for (TreeNode n : m_Children)
        {
            n.buildString(sb, depth + 1);
        }
    }

    private final TreeNode m_Parent;
    private final IDataSet m_DataSet;
    private final List<TreeNode> m_Children = new ArrayList<>();
    private final int m_Depth;
    private final Index m_TreeIndex;
    private String m_Name;
}
