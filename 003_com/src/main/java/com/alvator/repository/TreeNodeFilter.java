/*
 * Decides for one TreeNode at a time whether it is accepted.
 */
package com.alvator.repository;

public interface TreeNodeFilter
    {
    public boolean accept(TreeNode node);
    }
