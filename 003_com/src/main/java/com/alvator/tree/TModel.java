/*
 * Adapts a TRoot and its nodes to Swing's TreeModel. Each query casts the object it is given to
 * TNode and asks that node, so every object a view passes in must be a TNode. Child order and
 * counts come from the nodes themselves.
 */
package com.alvator.tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A read-only Swing tree model over TNodes.
 */
public class TModel implements TreeModel {
    public TModel(TRoot root) {
        m_Root = root;
    }

    @Override
    public Object getRoot() {
        return m_Root;
    }

    @Override
    public Object getChild(Object parent, int index) {
        // Out-of-range indexes are handled by TNode.getChildAt, not here.
        return ((TNode) parent).getChildAt(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((TNode) parent).getChildCount();
    }

    @Override
    public boolean isLeaf(Object node) {
        return ((TNode) node).isLeaf();
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        // names are not edited
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return ((TNode) parent).getIndex((TNode) child);
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        // Listeners are kept in an EventListenerList under TreeModelListener.class. The model
        // sends them no events, as the tree it shows is read-only.
        m_Listeners.add(TreeModelListener.class, l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        m_Listeners.remove(TreeModelListener.class, l);
    }

    private final TRoot m_Root;
    private final EventListenerList m_Listeners = new EventListenerList();
}
