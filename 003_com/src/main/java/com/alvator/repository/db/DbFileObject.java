/*
 * Node of a repository tree whose data files are rows in a database table reached through
 * DbFileSystem, while folders exist only in memory and have id 0. Each node keeps its parent, a
 * sorted child array, attributes and listeners created on first use. A structural change first
 * updates the parent's child array and then has the file system dispatch an event to this node's
 * listeners. Rename, delete and writing require the exact lock object held in m_Lock, while
 * creating children needs only a folder and canWrite. Deleting a data node clears its file system
 * reference, which stops further events from it.
 */
package com.alvator.repository.db;

import com.alvator.repository.AbstractFileObject;
import com.alvator.repository.FileAttributeEvent;
import com.alvator.repository.FileChangeListener;
import com.alvator.repository.FileDeletedEvent;
import com.alvator.repository.FileEvent;
import com.alvator.repository.FileRenameEvent;
import com.alvator.util.OnCloseOutputStream;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbFileObject extends AbstractFileObject {
    public DbFileObject(DbFileSystem fs, DbFileObject parent, int id,
                        String name, long last_modified) {
        m_FileSystem = fs;
        m_Parent = parent;
        m_Id = id;
        m_Name = name;
        m_LastModified = last_modified;
    }

    public String getName() {
        return m_Name;
    }

    public void rename(FileLock lock, String name) throws IOException {
        // Identity comparison: only the very lock object stored for this node is accepted, and it
        // must still report valid.
        if ((lock == null) || !lock.isValid() || (lock != m_Lock)) {
            throw new IOException("Lock not valid");
        }
        if (m_Parent == null) {
            throw new IOException("Cannot move root");
        }
        String oldpath = getPath();
        FileEvent ev = null;
        // The in-memory name changes only after the database rename succeeded; on failure the
        // method returns without an event.
        if (m_FileSystem.rename(this, name)) {
            m_Name = name;
            // The parent re-sorts because the new name can change this node's place among its
            // siblings.
            m_Parent.sortChildren();
            if (m_FileSystem != null) {
                String newpath = getPath();
                ev = new FileRenameEvent(this, oldpath, newpath);
                m_FileSystem.dispatch(ev, 5, m_Listeners);
            }
        }
    }

    public FileSystem getFileSystem() {
        return m_FileSystem;
    }

    public FileObject getParent() {
        return m_Parent;
    }

    public boolean isFolder() {
        return (m_Id == 0);
    }

    public boolean isData() {
        return (m_Id != 0);
    }

    public long lastModified() {
        return m_LastModified;
    }

    public void delete(FileLock lock) throws IOException {
        if ((lock == null) || !lock.isValid() || (lock != m_Lock)) {
            throw new IOException("Lock not valid");
        }
        // Every descendant is locked before anything is removed, so if a lock call throws part way
        // no row has been deleted yet.
        lockTree();
        internalDelete();
    }

    private void lockTree() throws IOException {
        if (isFolder() && (m_Children != null)) {
            for (int i = 0; i < m_Children.length; i++) {
                m_Children[i].lock();
                m_Children[i].lockTree();
            }
        }
    }

    /**
     * Folders recurse into their children and own no row; a data node deletes its row, detaches
     * from the file system and its parent, then reports the index it had among its siblings.
     */
    private void internalDelete() {
        if (isFolder()) {
            if (m_Children != null) {
                // Iterates a saved reference because each child's removeChild call on this node
                // replaces m_Children with a new array.
                DbFileObject[] children = m_Children;
                for (int i = 0; i < children.length; i++) {
                    children[i].internalDelete();
                }
            }
        } else {
            if (m_FileSystem.delete(m_Id)) {
                DbFileSystem fs = m_FileSystem;
                // Cleared before dispatch so the null checks elsewhere in this class skip events
                // for a deleted node; the local copy still sends this last one.
                m_FileSystem = null;
                int idx = m_Parent.removeChild(this);
                FileEvent ev = null;
                // An index of -1 means the parent did not list this node, and then no event is
                // sent.
                if ((fs != null) && (idx >= 0)) {
                    ev = new FileDeletedEvent(this, m_Parent, idx);
                    fs.dispatch(ev, 4, m_Listeners);
                }
            }
        }
    }

    public void setAttribute(String name, Object attribute) {
        if (m_Attributes == null) {
            m_Attributes = new HashMap<String, Object>();
        }
        // The previous value, or null, is read before the put so the event carries both old and
        // new values.
        Object old = m_Attributes.get(name);
        m_Attributes.put(name, attribute);
        FileEvent ev = null;
        if (m_FileSystem != null) {
            ev = new FileAttributeEvent(this, name, old, attribute);
            m_FileSystem.dispatch(ev, 6, m_Listeners);
        }
    }

    public Object getAttribute(String name) {
        if (m_Attributes == null) {
            return null;
        }
        return m_Attributes.get(name);
    }

    /**
     * Returns a read-only view, or an empty map when no attribute was ever set, without creating
     * the backing map.
     */
    public Map<String, Object> getAttributes() {
        if (m_Attributes == null) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(m_Attributes);
    }

    public void addFileChangeListener(FileChangeListener fcl) {
        if (m_Listeners == null) {
            m_Listeners = new ArrayList<FileChangeListener>();
        }
        m_Listeners.add(fcl);
    }

    public void removeFileChangeListener(FileChangeListener fcl) {
        if (m_Listeners != null) {
            m_Listeners.remove(fcl);
        }
    }

    public InputStream getInputStream() throws FileNotFoundException {
        return m_FileSystem.getInputStream(m_Id);
    }

    public OutputStream getOutputStream(FileLock lock, boolean append) throws IOException {
        if ((lock == null) || !lock.isValid() || (lock != m_Lock)) {
            // An invalid or foreign lock gives null here rather than the IOException thrown by
            // rename and delete.
            return null;
        }
        if (isFolder()) {
            throw new FileNotFoundException("Folder " + getPath() +
                    " has no input stream");
        } else {
            // The stream is wrapped so that closing it runs ChangeNotifier, which reports the
            // content change to listeners.
            return new OnCloseOutputStream(m_FileSystem.getOutputStream(this, append),
                    new ChangeNotifier());
        }
    }

    public FileObject[] getChildren() {
        if (m_Children == null) {
            return NO_CHILDREN;
        } else {
            return m_Children;
        }
    }

    public FileObject createFolder(String name) throws IOException {
        if (isData()) {
            throw new UnsupportedOperationException("Not a folder");
        }
        if (!canWrite()) {
            throw new IOException("Folder cannot be written");
        }
        // The folder is created only in memory with id 0 and time 0; no database call is made, so
        // it reappears after a rebuild only if a stored file path passes through it.
        DbFileObject folder = new DbFileObject(m_FileSystem, this, 0, name, 0L);
        addChild(folder);
        FileEvent ev = null;
        if (m_FileSystem != null) {
            ev = new FileEvent(folder);
            m_FileSystem.dispatch(ev, 2, m_Listeners);
        }
        return folder;
    }

    public FileObject createData(String name) throws IOException {
        if (isData()) {
            throw new UnsupportedOperationException("Not a folder");
        }
        if (!canWrite()) {
            throw new IOException("File cannot be written");
        }
        // Unlike folders, data files get a database row first; an IOException there leaves the
        // tree unchanged.
        DbFileObject fo = m_FileSystem.newDbFileObject(this, name);
        addChild(fo);
        FileEvent ev = null;
        if (m_FileSystem != null) {
            ev = new FileEvent(fo);
            m_FileSystem.dispatch(ev, 1, m_Listeners);
        }
        return fo;
    }

    public boolean canWrite() {
        return true;
    }

    public boolean canRead() {
        return true;
    }

    public void refresh() {
    }

    protected void sortChildren() {
        Arrays.sort(m_Children);
    }

    /**
     * Grows the array by one, appends, and re-sorts by natural ordering so children stay ordered
     * after every insertion.
     */
    protected void addChild(DbFileObject obj) {
        DbFileObject[] tmp = m_Children;
        if (tmp != null) {
            m_Children = new DbFileObject[tmp.length + 1];
            System.arraycopy(tmp, 0, m_Children, 0, tmp.length);
            m_Children[tmp.length] = obj;
        } else {
            m_Children = new DbFileObject[1];
            m_Children[0] = obj;
        }
        Arrays.sort(m_Children);
    }

    protected int removeChild(DbFileObject obj) {
        List<DbFileObject> list = new ArrayList<DbFileObject>();
        list.addAll(Arrays.asList(m_Children));
        // The index comes from the sorted array before removal and is found by equals; it is -1 if
        // absent, and then the array is rebuilt with the same contents.
        int ret = list.indexOf(obj);
        list.remove(obj);
        m_Children = new DbFileObject[list.size()];
        list.toArray(m_Children);
        Arrays.sort(m_Children);
        return ret;
    }

    ////////////////////////////////////////////////////////////////////////////
    private class ChangeNotifier implements OnCloseOutputStream.OnClose {
        /**
         * Runs when the wrapped output stream is closed; skipped if the node was deleted
         * meanwhile.
         */
        public void runOnClose() throws IOException {
            if (m_FileSystem != null) {
                FileEvent ev = new FileEvent(DbFileObject.this);
                m_FileSystem.dispatch(ev, 3, m_Listeners);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    protected int m_Id;
    protected DbFileSystem m_FileSystem;
    protected DbFileObject m_Parent;
    protected String m_Name;
    protected long m_LastModified;
    protected Map<String, Object> m_Attributes;
    protected List<FileChangeListener> m_Listeners;
    /**
     * Null until the first child is added; addChild, removeChild and sortChildren keep it sorted.
     */
    protected DbFileObject[] m_Children;
}
