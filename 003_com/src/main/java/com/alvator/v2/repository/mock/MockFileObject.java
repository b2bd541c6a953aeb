package com.alvator.v2.repository.mock;

import com.alvator.v2.repository.AbstractFileObject;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory file object that is always readable and writable and reports lastModified as 0.
 */
public abstract class MockFileObject extends AbstractFileObject {
    public MockFileObject(MockFileSystem fs, MockFolder parent, String name) {
        m_FileSystem = fs;
        m_Parent = parent;
        m_Name = name;
        // Creating the object adds it to its parent, so construction alone puts it in the tree; a
        // null parent makes it a root.
        if (m_Parent != null)
            m_Parent.addChild(this);
    }

    public boolean canRead() {
        return true;
    }

    public boolean canWrite() {
        return true;
    }
    
    /**
     * Removes the object from its parent only when isValidLock accepts the lock; a root cannot be
     * deleted.
     */
    public void delete(FileLock lock) throws IOException {
        if (isValidLock(lock)) {
            if (m_Parent == null)
                throw new IOException("Cannot delete root");
            m_Parent.removeChild(this);
        } else {
            throw new IOException("Lock not valid");
        }
    }

    public Object getAttribute(String name) {
        return m_Attributes.get(name);
    }

    public Map<String, Object> getAttributes() {
        // Read-only view; changes go through setAttribute.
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
        // Not this simple...
    }

    public void setAttribute(String name, Object attribute) {
        // A null value is stored under the name rather than removing it.
        m_Attributes.put(name, attribute);
    }

    protected final MockFileSystem m_FileSystem;
    protected final MockFolder m_Parent;
    protected String m_Name;
    protected Map<String, Object> m_Attributes = new HashMap<String, Object>();
}
