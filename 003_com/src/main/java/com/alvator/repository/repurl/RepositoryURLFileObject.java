/*
 * Wraps a FileObject from the repository and passes content, rename, delete and permission checks
 * straight to it, while keeping its own parent link, child map, attributes and listeners. The
 * child map is filled only through addChild, which RepositoryURLFileRoot calls while building the
 * tree. getChildren therefore shows that snapshot, in the name order of the TreeMap.
 */
package com.alvator.repository.repurl;

import com.alvator.repository.AbstractFileObject;
import com.alvator.repository.FileAttributeEvent;
import com.alvator.repository.FileChangeListener;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A file object in a Repository URL file system
 */
public class RepositoryURLFileObject extends AbstractFileObject {
    protected RepositoryURLFileSystem m_FileSystem;
    protected RepositoryURLFileObject m_Parent;
    protected Map<String,FileObject> m_Children;
    /**
     * The wrapped object that supplies content, type and permissions.
     */
    protected FileObject m_FO;
    protected String m_Path;

    protected Map<String,Object> m_Attributes;
    protected List<FileChangeListener> m_Listeners;

    public RepositoryURLFileObject(RepositoryURLFileSystem fs, RepositoryURLFileObject parent, FileObject fo) {
        m_FileSystem = fs;
        m_Parent = parent;
        m_FO = fo;
    }

    public String getName() {
        // The root takes its name from the file system; other nodes use the wrapped object's name.
        if (m_Parent == null) {
            return(m_FileSystem.getName());
        } else {
            return(m_FO.getName());
        }
    }

    public void rename(FileLock lock, String name) throws IOException {
        // TBD: update the tree
        m_FO.rename(lock, name);
    }

    public FileSystem getFileSystem() {
        return(m_FileSystem);
    }

    public FileObject getParent() {
        return(m_Parent);
    }

    public boolean isFolder() {
        return(m_FO.isFolder());
    }

    public boolean isData() {
        return(!m_FO.isFolder());
    }

    public long lastModified() {
        return m_FO.lastModified();
    }

    public void delete(FileLock lock) throws IOException {
        // TBD: update the tree
        m_FO.delete(lock);
    }

    public void setAttribute(String name, Object attribute) {
        // The map is created lazily, and the old value is read before the put so the event carries
        // both old and new values; with no file system, no event is dispatched.
        if (m_Attributes == null) {
            m_Attributes = new HashMap<String,Object>();
        }

        Object old = m_Attributes.get(name);
        m_Attributes.put(name, attribute);

        if (m_FileSystem != null) {
            FileAttributeEvent ev = new FileAttributeEvent(this, name, old, attribute);
            m_FileSystem.dispatch(ev, 6, m_Listeners);
        }
    }

    public Object getAttribute(String name) {
        if (m_Attributes == null) {
            return(null);
        }
        return(m_Attributes.get(name));
    }

    public Map<String,Object> getAttributes() {
        if (m_Attributes == null) {
            return(Collections.emptyMap());
        }
        return(Collections.unmodifiableMap(m_Attributes));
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

    public InputStream getInputStream() throws IOException {
        // Folders have no content stream, so this fails before touching the wrapped object.
        if (isFolder()) {
            throw new FileNotFoundException("Folder " + getPath() + " has no input stream");
        }

        return m_FO.getInputStream();
    }

    public OutputStream getOutputStream(FileLock lock, boolean append) throws IOException {
        return(m_FO.getOutputStream(lock, append));
    }

    public FileObject[] getChildren() {
        if (m_Children == null) {
            return new RepositoryURLFileObject[0];
        } else {
	        RepositoryURLFileObject[] children = new RepositoryURLFileObject[m_Children.size()];
            // toArray into a RepositoryURLFileObject array holds because addChild only stores
            // RepositoryURLFileObject values.
            m_Children.values().toArray(children);
            return(children);
        }
    }

    public FileObject createFolder(String name) throws IOException {
        // The new wrapper links back to this parent but is not put in the child map, so
        // getChildren leaves it out until the tree is rebuilt.
        FileObject newFO = m_FO.createFolder(name);
        return new RepositoryURLFileObject(m_FileSystem, this, newFO);
    }

    public FileObject createData(String name) throws IOException {
        FileObject newFO = m_FO.createData(name);
        return new RepositoryURLFileObject(m_FileSystem, this, newFO);
    }

    public boolean canWrite() {
        return(m_FO.canWrite());
    }

    public boolean canRead() {
        return(m_FO.canRead());
    }

    public void refresh() {
    }

    protected void addChild(RepositoryURLFileObject obj) {
        if (m_Children == null) {
            m_Children = new TreeMap<String,FileObject>();
        }

        // Keyed by name, so a second child with the same name replaces the first.
        m_Children.put(obj.getName(), obj);
    }

    protected int indexOfChild(RepositoryURLFileObject obj) {
        // Finds the position in name order; for example, children b and a put a at index 0.
        // Returns -1 when the child is absent or no map exists.
        if (m_Children != null) {
            List<FileObject> children = new ArrayList<FileObject>();
            children.addAll(m_Children.values());
            return(children.indexOf(obj));
        }
        return(-1);
    }
}
