/*
 * Top of a TreeNode tree that reads its totals setting from the cube grouping's options. It finds
 * descendants by slash-separated child names and returns null as soon as one name is missing.
 */
package com.alvator.data2.olap;

public class RootTreeNode extends TreeNode
{
    public RootTreeNode(CubeGrouping grouping, IDataSet ds)
    {
        super(ds);
        m_CubeGrouping = grouping;
    }

    @Override
    public boolean isShowTotals()
    {
        return m_CubeGrouping.getOptions().isKeepTotals();
    }

    public TreeNode getNode(String path)
    {
        TreeNode current = this;
        // A leading slash yields an empty first name, which is looked up as a child like any
        // other.
        String[] ss = path.split("/");
        for (String s : ss)
        {
            current = current.getChild(s);
            if (current == null)
            {
                break;
            }
        }
        return current;
    }

    private final CubeGrouping m_CubeGrouping;
}
