/*
 * Presents a file system as a Swing tree. The root is the file system's TreeNode adapter, and
 * every child query is answered from a list of the parent's children that the current filter
 * accepts, rebuilt on each call. Labels and icons are delegated to the IPresentation, while label
 * editing and double-click do nothing and no popup menu is offered.
 */
package com.alvator.repository.tree;

import com.alvator.repository.ERFileSystem;
import com.alvator.repository.TreeNode;
import com.alvator.repository.TreeNodeFilter;
import com.alvator.ui.IPresentation;
import com.alvator.ui.tree.TreeModelEx;
import com.alvator.util.collections.WeakList;
import com.alvator.v2.repository.FileSystem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * A ITreeModel implementation that represents the entire FileSystem
 */
public class FileSystemTreeModel
    implements TreeModelEx, ITreeModel
{
    /**
     * Tree Model based on the Presentation Interface
     */
    public FileSystemTreeModel(FileSystem fs, IPresentation presentation) {
        m_FileSystem = fs;
        m_Presentation = presentation;
    }

    /**
     * Set display filter for nodes in this model
     */
    public void setFilter(TreeNodeFilter filter) {
        // accept calls the filter without a check, so passing null makes every child query fail
        // with a NullPointerException.
        m_Filter = filter;
    }

    /**
     * Retrieve the current display filter for nodes in this tree model
     */
    public TreeNodeFilter getFilter() {
        return m_Filter;
    }

    public Icon getIcon(Object o) {
        return m_Presentation.getIcon(o);
    }

    public String getLabel(Object o) {
        return m_Presentation.getLabel(o);
    }

    public void setLabel(Object o, String s) {
    }

    public JPopupMenu getPopupMenu(Object o) {
        return null;
    }

    public void doDoubleClick(Object o) {
    }

    // TreeModel --------------------------------------------------------------

    public Object getRoot() {
        // The FileSystem given to the constructor must be an ERFileSystem, otherwise this cast
        // throws ClassCastException.
        return ((ERFileSystem)m_FileSystem).getAdapter(TreeNode.class);
    }

    /**
     * Walks parent links up to a node whose parent is null and inserts each node at the front, so
     * the path runs root first: for c under b under a the result is [a, b, c]. The nodes on the
     * path are not checked against the filter.
     */
    public TreePath getTreePath(TreeNode node) {
        List<Object> path = new ArrayList<Object>();
        TreeNode c = node;
        while (c != null) {
            path.add(0, c);
            c = c.getParent();
        }
        Object [] array = new Object[path.size()];
        path.toArray(array);
        return new TreePath(array);
    }

    public int getChildCount(Object parent) {
        return getChildren((TreeNode)parent).size();
    }

    public boolean isLeaf(Object node) {
        return ((TreeNode)node).isLeaf();
    }

    public Object getChild(Object parent, int index) {
        // Indexes count only accepted children: if the filter rejects the second of three
        // children, index 1 returns the third. An index past the accepted count throws
        // IndexOutOfBoundsException from the list.
        return getChildren((TreeNode)parent).get(index);
    }

    public int getIndexOfChild(Object parent, Object child) {
        // Returns -1 when the filter rejects the child or when it is not under this parent.
        return getChildren((TreeNode)parent).indexOf(child);
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) {
        m_Listeners.add(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        m_Listeners.remove(l);
    }

    public void dispose() {
    }

    /**
     * Builds a new list on every call, so each getChildCount, getChild and getIndexOfChild makes
     * one pass over the parent's children and sees the filter as it is at that moment.
     */
    protected List<TreeNode> getChildren(TreeNode parent) {
        List<TreeNode> ret = new ArrayList<TreeNode>();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            TreeNode child = parent.getChild(i);
            if (this.accept(child)) {
                ret.add(child);
            }
        }
        return ret;
    }

    protected boolean accept(TreeNode node) {
        return m_Filter.accept(node);
    }

    private WeakList<TreeModelListener> m_Listeners =
        new WeakList<TreeModelListener>();

    private TreeNodeFilter m_Filter = new HideBackupFilter();

    private FileSystem m_FileSystem;

    private IPresentation m_Presentation;
}
