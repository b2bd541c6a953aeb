package com.alvator.repository.tree;

import com.alvator.repository.TreeNode;
import com.alvator.repository.TreeNodeFilter;

import javax.swing.tree.TreePath;

/**
 * A repository tree model whose nodes can be filtered and located by path.
 */
public interface ITreeModel
{
    public void setFilter(TreeNodeFilter filter);

    public TreeNodeFilter getFilter();

    public TreePath getTreePath(TreeNode node);

    public void dispose();
}
