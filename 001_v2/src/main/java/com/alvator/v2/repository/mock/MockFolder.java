/*
 * Folder node of the in-memory tree that keeps its children in a list in the order they were
 * added. The constructors of new files and folders add them here through addChild, and deleting a
 * child calls removeChild. Stream methods throw because a folder has no content, and its length is
 * zero.
 */
package com.alvator.v2.repository.mock;

import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MockFolder extends MockFileObject {

    public MockFolder(MockFileSystem fs, MockFolder parent, String name) {
        super(fs, parent, name);
    }

    public void removeChild(MockFileObject child) {
        // Removes the first matching entry; nothing changes if the child is absent.
        m_Children.remove(child);
    }

    /**
     * Names are not checked, so two children with the same name can both be present as separate
     * entries.
     */
    public FileObject createData(String name) throws IOException {
        // the constructor registers the new file with this folder
        MockFile file = new MockFile(m_FileSystem, this, name);
        return file;
    }

    public FileObject createFolder(String name) throws IOException {
        // the constructor registers the new folder with this folder
        MockFolder folder = new MockFolder(m_FileSystem, this, name);
        return folder;
    }

    public FileObject[] getChildren() {
        // Returns a fresh array, so a caller can delete children while looping over it without the
        // loop being affected.
        FileObject[] ret = new FileObject[m_Children.size()];
        m_Children.toArray(ret);
        return ret;
    }

    /**
     * @throws IllegalStateException
     */
    public InputStream getInputStream() throws FileNotFoundException {
        throw new IllegalStateException("Can't getInputStream of a folder");
    }

    /**
     * @throws IllegalStateException
     */
    public
    OutputStream getOutputStream(FileLock lock, boolean append) throws IOException {
        throw new IllegalStateException("Can't getOutputStream of a folder");
    }

    public long getLength() {
        return 0;
    }

    public boolean isData() {
        return false;
    }

    public boolean isFolder() {
        return true;
    }

    /**
     * Return whether the item is hidden from user
     */
    public boolean isHidden() {
        return false;
    }

    @Override
    protected boolean isValidLock(FileLock lock) {
        // A lock counts only if it is still valid and was made by lock() on this same folder; a
        // lock that is not a MockLock makes the cast throw ClassCastException.
        return lock.isValid() && (((MockLock)lock).fo == this);
    }

    public FileLock lock() throws IOException {
        return new MockLock(this);
    }

    protected void addChild(MockFileObject child) {
        m_Children.add(child);
    }

    private List<MockFileObject> m_Children = new ArrayList<MockFileObject>();
}
