package com.alvator.repository;

import com.alvator.arch.IAdaptable;

/**
 * This interface represents a generic tree data structure.
 * Trees have a name, have zero or more children, and a single parent (in a rooted tree).
 * They may be "leaves", or non-leaf nodes.
 * Subclasses should provide any other data they need in the form of properties/attributes.
 *
 *
 */
public interface TreeNode extends IAdaptable
    {
    /**
     * Retrieve the name of this node.
     */
    public String getName();

    /**
     * How many child nodes does this node have?
     */
    public int getChildCount();

    /**
     * Retrieve the \i ith child, 0 based.
     */
    public TreeNode getChild(int i);

    /**
     * Retrieve the parent of this node.
     */
    public TreeNode getParent();

    /**
     * Is this a leaf, or non-leaf node?
     */
    public boolean isLeaf();

    /**
     * If true, this node is hidden, so the filesystem can define those items which
     * should appear in a browser.
     */
    boolean isHidden();
    }
