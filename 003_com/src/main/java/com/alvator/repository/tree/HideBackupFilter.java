package com.alvator.repository.tree;

import com.alvator.repository.TreeNode;
import com.alvator.repository.TreeNodeFilter;
import com.alvator.repository.local.CompactableFilter;

/**
 * Hides the backup and side files that compacting would remove.
 */
public class HideBackupFilter implements TreeNodeFilter
{
    public boolean accept(TreeNode node)
    {
        return !CompactableFilter.isCompactable(node.getName());
    }
}
