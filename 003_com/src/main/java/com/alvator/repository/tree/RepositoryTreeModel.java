/*
 * Presents a repository as a Swing tree and keeps attached views in step with it. Repository
 * events (file systems added or removed) arrive on the model itself, and file events arrive
 * through a wrapped inner listener. Both are turned into TreeModelEvents whose child indexes count
 * only the nodes the filter accepts, so hidden nodes never reach the views. Every query and event
 * must run on the Swing event thread, which assertSwingThread enforces by throwing. The
 * constructor registers with the repository, and dispose must be called to unregister.
 */
package com.alvator.repository.tree;

import com.alvator.repository.ERFileObject;
import com.alvator.repository.ERFileSystem;
import com.alvator.repository.ERRepository;
import com.alvator.repository.FileAttributeEvent;
import com.alvator.repository.FileChangeListener;
import com.alvator.repository.FileDeletedEvent;
import com.alvator.repository.FileEvent;
import com.alvator.repository.FileRenameEvent;
import com.alvator.repository.RepositoryEvent;
import com.alvator.repository.RepositoryListener;
import com.alvator.repository.TreeNode;
import com.alvator.repository.TreeNodeFilter;
import com.alvator.ui.IPresentation;
import com.alvator.ui.SwingEventThreadProxy;
import com.alvator.ui.tree.TreeModelEx;
import com.alvator.util.collections.WeakList;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * A Tree Model for looking at the contents of a Repository
 * 
 */
public class RepositoryTreeModel
    implements TreeModelEx, RepositoryListener, ITreeModel
{
    /**
     * Tree Model based on the Presentation Interface
     */
    public RepositoryTreeModel(String name, Repository r, IPresentation presentation) {
        // The constructor must run on the event thread. From here until dispose, the repository
        // holds both this model and m_FCL as listeners.
        assertSwingThread();
        m_Name = name;
        m_Repository = (ERRepository)r;
        m_Repository.addRepositoryListener(this);
        m_Repository.addFileChangeListener(m_FCL);
        m_Presentation = presentation;
    }

    /**
     * Set display filter for nodes in this model
     */
    public void setFilter(TreeNodeFilter filter) {
        // Swapping the filter fires no event, so a view that already shows the tree keeps its old
        // rows until a structure change is fired.
        m_Filter = filter;
    }

    /**
     * Retrieve the current display filter for nodes in this tree model
     */
    public TreeNodeFilter getFilter() {
        return m_Filter;
    }

    public Icon getIcon(Object o) {
        assertSwingThread();
        return m_Presentation.getIcon(o);
    }

    public String getLabel(Object o) {
        assertSwingThread();
        return m_Presentation.getLabel(o);
    }

    public void setLabel(Object o, String s) {
    }

    public void fileSystemAdded(RepositoryEvent ev) {
        assertSwingThread();
        // The event index counts all file systems under the root, and normalizeIndex turns it into
        // a count of accepted ones. For example, with event index 3 and one rejected node among
        // positions 0 to 2, the view is told index 2.
        TreeNode node = ((ERFileSystem)ev.getFileSystem()).getAdapter(TreeNode.class);
        TreeNode root = (TreeNode)getRoot();
        // A rejected file system was never shown, so no insertion is reported for it.
        if (accept(node)) {
            int idx = normalizeIndex(root, ev.getIndex());
            fireInsertedEvent(getTreePath(root), 
                              new int[] {idx},
                              new Object[] {node});
        }
    }

    public void fileSystemRemoved(RepositoryEvent ev) {
        assertSwingThread();
        TreeNode node = ((ERFileSystem)ev.getFileSystem()).getAdapter(TreeNode.class);
        TreeNode root = (TreeNode)getRoot();
        // The same rule applies to removals: listeners hear only about nodes they could have seen.
        if (accept(node)) {
            int idx = normalizeIndex(root, ev.getIndex());
            fireRemovedEvent(getTreePath(root),
                             new int[] {idx},
                             new Object[] {node});
        }
    }


    public JPopupMenu getPopupMenu(Object o) {
        return null;
    }

    public void doDoubleClick(Object o) {
    }

    // TreeModel --------------------------------------------------------------

    public Object getRoot() {
        assertSwingThread();
        return m_Repository.getAdapter(TreeNode.class);
    }

    /**
     * Collects nodes from the given node up to a parentless root, inserting each at the front, so
     * the path is root first: c under b under a gives [a, b, c]. Passing null gives an empty list.
     */
    public TreePath getTreePath(TreeNode node) {
        assertSwingThread();
        List<TreeNode> path = new ArrayList<TreeNode>();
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
        assertSwingThread();
        return getChildren((TreeNode)parent).size();
    }

    public boolean isLeaf(Object node) {
        assertSwingThread();
        return ((TreeNode)node).isLeaf();
    }

    public Object getChild(Object parent, int index) {
        assertSwingThread();
        // The index is in filtered space, so it matches the indexes sent in insert, remove and
        // change events rather than the raw child positions.
        return getChildren((TreeNode)parent).get(index);
    }

    public int getIndexOfChild(Object parent, Object child) {
        assertSwingThread();
        // Returns -1 when the child is hidden by the filter or is not under this parent. inserted
        // and changed rely on this to skip hidden nodes.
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

    /**
     * Rebuilds the accepted-children list on every call. Each getChild or getIndexOfChild
     * therefore costs one pass over the parent's children.
     */
    protected List<TreeNode> getChildren(TreeNode parent) {
        assertSwingThread();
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

    /**
     * m_Filter must be non-null, because it is called without a check.
     */
    protected boolean accept(TreeNode node) {
        return m_Filter.accept(node);
    }

    /**
     * Fire "Nodes Added" event to all listeners
     */
    public void fireInsertedEvent(TreePath tp, int[] cidx, Object[] children) {
        assertSwingThread();
        // The event carries the parent's path, the filtered child indexes and the child objects,
        // and the indexes and children must line up element by element.
        TreeModelEvent ev = new TreeModelEvent(this, tp, cidx, children);
        fireInsertedEvent(ev);
    }

    /**
     * Fire "Nodes Removed" event to all listeners
     */
    public void fireRemovedEvent(TreePath tp, int[] cidx, Object[] children) {
        assertSwingThread();
        TreeModelEvent ev = new TreeModelEvent(this, tp, cidx, children);
        fireRemovedEvent(ev);
    }

    /**
     * Fire "Nodes Changed" event to all listeners
     */
    public void fireChangedEvent(TreePath tp, int[] cidx, Object[] children) {
        assertSwingThread();
        TreeModelEvent ev = new TreeModelEvent(this, tp, cidx, children);
        fireChangedEvent(ev);
    }

    /**
     * Fire "Nodes Added" event to all listeners
     */
    public void fireInsertedEvent(TreePath tp) {
        assertSwingThread();
        // This path-only form carries no child indexes or children, so listeners learn only which
        // path is affected.
        TreeModelEvent ev = new TreeModelEvent(this, tp);
        fireInsertedEvent(ev);
    }

    /**
     * Fire "Nodes Removed" event to all listeners
     */
    public void fireRemovedEvent(TreePath tp) {
        assertSwingThread();
        TreeModelEvent ev = new TreeModelEvent(this, tp);
        fireRemovedEvent(ev);
    }

    /**
     * Fire "Nodes Changed" event to all listeners
     */
    public void fireChangedEvent(TreePath tp) {
        assertSwingThread();
        TreeModelEvent ev = new TreeModelEvent(this, tp);
        fireChangedEvent(ev);
    }

    /**
     * Fire "Structure Changed" event to all listeners
     */
    public void fireStructureChangedEvent(TreePath tp) {
        assertSwingThread();
        TreeModelEvent ev = new TreeModelEvent(this, tp);
        fireStructureChangedEvent(ev);
    }

    public void dispose() {
        assertSwingThread();
        // The same m_FCL instance that was registered must be passed here, which is why it is held
        // in a final field. The tree listeners themselves are not cleared.
        m_Repository.removeRepositoryListener(this);
        m_Repository.removeFileChangeListener(m_FCL);
    }

    public String toString() {
        return "RepositoryTreeModel: " + m_Name;
    }

    /**
     * fire insert event to all listeners
     */
    private void fireInsertedEvent(TreeModelEvent event) {
        assertSwingThread();
        // Set when the iterator yields a null entry. The list is trimmed once after the loop,
        // never during iteration.
        boolean needsTrimming = false;
        Iterator<TreeModelListener> it = m_Listeners.iterator();
        while (it.hasNext()) {
            // The try sits inside the loop, so a failing listener is logged and skipped while the
            // remaining listeners are still notified. No exception reaches the caller.
            try {
                TreeModelListener tml = it.next();
                if (tml != null) {
                    tml.treeNodesInserted(event);
                } else {
                    needsTrimming = true;
                }
            } catch (Exception ex) {
                // Only the exception's text is logged here, without a stack trace.
                m_Log.error("Error in fireInsertedEvent: " + ex);
            }
        }
        if (needsTrimming) {
            m_Listeners.trimToSize();
        }
    }

    /**
     * fire remove event to all listeners
     */
    private void fireRemovedEvent(TreeModelEvent event) {
        assertSwingThread();
        boolean needsTrimming = false;
        Iterator<TreeModelListener> it = m_Listeners.iterator();
        while (it.hasNext()) {
            try {
                TreeModelListener tml = it.next();
                if (tml != null) {
                    tml.treeNodesRemoved(event);
                } else {
                    needsTrimming = true;
                }
            } catch (Exception ex) {
                m_Log.error("Error in fireRemovedEvent: " + ex);
                // The stack trace goes to the debug level, while the error line holds only the
                // message.
                m_Log.debug("More details: " + ex, ex);
            }
        }
        if (needsTrimming) {
            m_Listeners.trimToSize();
        }
    }

    /**
     * fire change event to all listeners
     */
    private void fireChangedEvent(TreeModelEvent event) {
        assertSwingThread();
        boolean needsTrimming = false;
        Iterator<TreeModelListener> it = m_Listeners.iterator();
        while (it.hasNext()) {
            try {
                TreeModelListener tml = it.next();
                if (tml != null) {
                    tml.treeNodesChanged(event);
                } else {
                    needsTrimming = true;
                }
            } catch (Exception ex) {
                // Unlike the other fire methods, this one logs the stack trace at error level.
                m_Log.error("Error in fireChangedEvent: " + ex, ex);
            }
        }
        if (needsTrimming) {
            m_Listeners.trimToSize();
        }
    }

    /**
     * fire structure change event to all listeners
     */
    private void fireStructureChangedEvent(TreeModelEvent event) {
        assertSwingThread();
        boolean needsTrimming = false;
        Iterator<TreeModelListener> it = m_Listeners.iterator();
        while (it.hasNext()) {
            try {
                TreeModelListener tml = it.next();
                if (tml != null) {
                    tml.treeStructureChanged(event);
                } else {
                    needsTrimming = true;
                }
            } catch (Exception ex) {
                m_Log.error("Error in fireStructureChangedEvent: " + ex);
                // The stack trace goes to standard error instead of the logger.
                ex.printStackTrace();
            }
        }
        if (needsTrimming) {
            m_Listeners.trimToSize();
        }
    }

    /**
     * Adjust index of the child based on the new position, given the
     * Display filter...
     */
    public int normalizeIndex(TreeNode parent, int idx) {
        // Counts the accepted children at raw positions 0 through idx-1, giving the position the
        // child would have among visible siblings. For example, with children [a, b, c, d], b
        // rejected and idx 3, a and c are counted and the result is 2. idx must not exceed the
        // parent's child count, and idx 0 always gives 0.
        int pos = 0;
        for (int i = 0; i < idx; i++) {
            if (accept(parent.getChild(i))) {
                pos++;
            }
        }
        return pos;
    }

    private void assertSwingThread() {
        // Because this is an explicit throw, it fires whether or not JVM assertions are enabled.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new AssertionError("Not Swing Thread");
        }
    }


    private final String m_Name;

    private final ERRepository m_Repository;

    private final WeakList<TreeModelListener> m_Listeners =
        new WeakList<TreeModelListener>();

    /**
     * The repository is given this wrapper rather than the FCL object. Every FCL method then
     * asserts that it runs on the event thread.
     */
    private final FileChangeListener m_FCL = SwingEventThreadProxy.newInstance(FileChangeListener.class, new FCL());

    private TreeNodeFilter m_Filter = new HideBackupFilter();

    private final IPresentation m_Presentation;

    private static final Logger m_Log = Logger.getLogger(RepositoryTreeModel.class);

    /**
     * Translates repository file events into tree events for this model's listeners, using the
     * outer model's filter and index mapping.
     */
    private class FCL implements FileChangeListener {

        public void fileFolderCreated(final FileEvent fe) {
            assertSwingThread();
            inserted(fe.getFile());
        }

        public void fileDataCreated(final FileEvent fe) {
            assertSwingThread();
            inserted(fe.getFile());
        }

        public void fileChanged(final FileEvent fe) {
            assertSwingThread();
            // Fires a structure change at the file's own node, so the views re-read everything
            // below it instead of receiving indexed events.
            TreeNode node = ((ERFileObject)fe.getFile()).getAdapter(TreeNode.class);
            TreePath tp = getTreePath(node);
            fireStructureChangedEvent(tp);
        }

        public void fileDeleted(final FileDeletedEvent fe) {
            assertSwingThread();
            TreeNode node = ((ERFileObject)fe.getFile()).getAdapter(TreeNode.class);
            TreeNode parent = ((ERFileObject)fe.getParent()).getAdapter(TreeNode.class);
            TreePath tp = getTreePath(parent);
            // The raw index is normalized before the filter check, because by now the node may no
            // longer be among the parent's children, and getIndexOfChild could not find it.
            int idx = fe.getChildIndex();                           // real index absolute to filesystem
            idx = normalizeIndex(parent, idx);                      // adjusted index (excluding invisible filtered nodes)
            // A deleted node that the filter rejects was never shown, so no removal is reported.
            if (accept(node)) {
                fireRemovedEvent(tp, new int[] {idx}, new Object[] {node});
            }
        }

        public void fileRenamed(final FileRenameEvent fe) {
            assertSwingThread();
            // A rename is reported as a structure change on the parent, so no old or new index has
            // to be worked out and the whole list of siblings is re-read.
            structureChanged(fe.getFile().getParent());
        }

        public void fileAttributeChanged(final FileAttributeEvent fe) {
            assertSwingThread();
            // Only the attribute named PanelView causes a change event, and any other attribute is
            // ignored. Calling equals on the constant also copes with a null name.
            if ("PanelView".equals(fe.getName())) {
                changed(fe.getFile());
            }
        }


        /**
         * Node inserted (reported naively to repository)
         * Report to tree model only if the child is present in the "filtered" list
         * (i.e. don't report hidden nodes to tree models)
         */
        private void inserted(final FileObject fo) {
            TreeNode node = ((ERFileObject)fo).getAdapter(TreeNode.class);
            TreeNode parent = node.getParent();
            TreePath tp = getTreePath(parent);
            // getIndexOfChild already applies the filter, so it gives the visible index, or -1
            // when the node is hidden and nothing is fired.
            int idx = getIndexOfChild(parent, node);
            if (idx >= 0) {
                fireInsertedEvent(tp, new int[] {idx}, new Object[] {node});
            }
        }


        private void changed(final FileObject fo) {
            TreeNode node = ((ERFileObject)fo).getAdapter(TreeNode.class);
            TreeNode parent = node.getParent();
            TreePath tp = getTreePath(parent);
            // This uses the same filtered lookup as inserted. A change to a hidden node produces
            // no event.
            int idx = getIndexOfChild(parent, node);
            if (idx >= 0) {
                fireChangedEvent(tp, new int[] {idx}, new Object[] {node});
            }
        }

        private void structureChanged(final FileObject fo) {
            TreeNode node = ((ERFileObject)fo).getAdapter(TreeNode.class);
            // The path ends at the file's own node, so the views rebuild that node's subtree.
            TreePath tp = getTreePath(node);
            fireStructureChangedEvent(tp);
        }
    }
}
