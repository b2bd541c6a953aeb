/*
 * Shared base of the in-memory file and folder nodes, each holding its file system, parent folder,
 * name and a map of attributes. Building a node with a parent adds it to that folder's child list,
 * and delete with a valid lock takes it back out. Subclasses decide what counts as a valid lock
 * through isValidLock.
 */
package com.alvator.v2.repository.mock;

import com.alvator.v2.repository.AbstractFileObject;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

abstract public class MockFileObject extends AbstractFileObject {

    public MockFileObject(MockFileSystem fs, MockFolder parent, String name) {
        m_FileSystem = fs;
        m_Parent = parent;
        m_Name = name;
        // A null parent marks a root, as MockFileSystem builds its root; any other node joins its
        // parent's children here, before the subclass constructor body runs.
        if (m_Parent != null) {
            m_Parent.addChild(this);
        }
    }

    public boolean canRead() {
        return true;
    }

    public boolean canWrite() {
        return true;
    }

    public void delete(FileLock lock) throws IOException {
        if (isValidLock(lock)) {
            // Deleting only unlinks the node from its parent, and the root has no parent to unlink
            // from, so it is refused.
            if (m_Parent == null) {
                throw new IOException("Cannot delete root");
            } else {
                m_Parent.removeChild(this);
            }
        } else {
            throw new IOException("Lock not valid");
        }
    }

    public Object getAttribute(String name) {
        return m_Attributes.get(name);
    }

    /**
     * Callers get a read-only view, so attributes change only through setAttribute.
     */
    public Map<String,Object> getAttributes() {
        return Collections.unmodifiableMap(m_Attributes);
    }

    public FileSystem getFileSystem() {
        return m_FileSystem;
    }

    public String getName() {
        return m_Name;
    }

    public FileObject getParent() {
        return m_Parent;
    }

    public long lastModified() {
        return 0;
    }

    public void refresh() {
    }

    public void rename(FileLock lock, String name) throws IOException {
    }

    public void setAttribute(String name, Object attribute) {
        m_Attributes.put(name, attribute);
    }

    protected Map<String,Object> m_Attributes = new HashMap<String, Object>();
    protected final MockFileSystem m_FileSystem;
    protected final MockFolder m_Parent;
    protected String m_Name;

}
