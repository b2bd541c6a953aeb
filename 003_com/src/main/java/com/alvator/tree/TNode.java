package com.alvator.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

/**
 * A named node with an icon in a TModel; it adds itself to its parent when created.
 */
public abstract class TNode {
    protected TNode(TParent parent, String name, Icon icon) {
        m_Parent = parent;
        m_Name = name;
        m_Icon = icon;
        if (parent != null) {
            parent.m_Children.add(this);
        }
    }

    public String getName() {
        return m_Name;
    }

    public Icon getIcon() {
        return m_Icon;
    }

    public TParent getParent() {
        return m_Parent;
    }

    public abstract boolean isLeaf();

    public int getChildCount() {
        return m_Children.size();
    }

    public TNode getChildAt(int i) {
        return m_Children.get(i);
    }

    public int getIndex(TNode child) {
        return m_Children.indexOf(child);
    }

    /**
     * The path from the root down to this node.
     */
    public TreePath getTreePath() {
        return m_Parent == null ? new TreePath(this) : m_Parent.getTreePath().pathByAddingChild(this);
    }

    @Override
    public String toString() {
        return m_Name;
    }

    private final TParent m_Parent;
    private final String m_Name;
    private final Icon m_Icon;
    final List<TNode> m_Children = new ArrayList<TNode>();
}
