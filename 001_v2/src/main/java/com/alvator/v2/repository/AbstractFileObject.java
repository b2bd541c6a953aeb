/*
 * Supplies the shared behaviour of file objects in a repository tree, built on the navigation,
 * locking and stream methods that subclasses provide. Paths come from walking getParent up to the
 * root, whose file system name heads the path, and equality and hashing use that path. find
 * resolves relative and absolute path strings through getChildren, getParent and the repository.
 * copy, move and the delete helpers walk subtrees recursively and take or require a FileLock
 * around each write or delete.
 */
package com.alvator.v2.repository;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * An abstract base class for convenience implementations of the FileObject interface.
 * @see FileObject
 */
public abstract class AbstractFileObject implements FileObject
{
    // --------------------------------------------------- Public Interface
    @Override
    public String toString() {
        return "FileObject: " + getName();
    }

    public OutputStream getOutputStream(FileLock lock) throws IOException {
        return getOutputStream(lock, false);
    }

    public OutputStream getOutputStream() throws IOException {
        // The lock is taken first; if opening the stream fails it is released here before the
        // exception is rethrown, otherwise it goes with the stream to LockedOutputStream.
        FileLock lock = lock();
        try {
            return new LockedOutputStream(getOutputStream(lock), lock);
        } catch (IOException e) {
            lock.releaseLock();
            throw e;
        }
    }

    public String getPathString() {
        return getPath();
    }

    public String getExtension() {
        String name = getName();
        // Text after the last dot: "q1.rml" gives "rml", ".profile" gives "profile", and "README"
        // gives "".
        int idx = name.lastIndexOf(".");
        if (idx >= 0) {
            return name.substring(idx + 1);
        } else {
            return "";
        }
    }

    public int compareTo(FileObject o) {
        return getName().compareTo(o.getName());
    }

    public FileObject getChild(String name) {
        // Linear scan by exact, case-sensitive name; returns null when no child matches.
        FileObject[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i].getName().equals(name)) {
                return children[i];
            }
        }
        return null;
    }
    
    public FileObject copy(FileObject targetFolder, String name) throws IOException {
        FileObject fo = targetFolder.getChild(name);
        // A data file is copied into an existing data file of the same name or into a newly
        // created one; an existing folder of that name is an error.
        if (isData()) {
            if (fo != null && fo.isFolder()) {
                throw new IOException("Existing folder name is identical to new file name");
            } else if (fo == null) {
                fo = targetFolder.createData(name);
            }
            FileUtil.copy(this, fo);
        } else {
            // isParentChild is true when targetFolder is this folder or lies below it, which would
            // make the copy walk into its own output; an existing folder of the name is reused and
            // the copied children are merged into it.
            if (FileUtil.isParentChild(this, targetFolder)) {
                throw new IOException("Cannot copy tree to itself");
            } else if (fo != null && fo.isData()) {
                throw new IOException("Existing file name is identical to new folder name");
            } else if (fo == null) {
                fo = targetFolder.createFolder(name);
            }
            FileObject[] children = getChildren();
            for (int i = 0; i < children.length; i++) {
                children[i].copy(fo, children[i].getName());
            }
        }
        return fo;
    }
    
    synchronized public FileObject move(FileLock lock, FileObject targetFolder, String name) throws IOException {
        // Runs synchronized on this object; the lock must pass the subclass check before anything
        // changes.
        if (isValidLock(lock)) {
            FileObject parent = getParent();
            if (parent == null) {
                throw new IOException("Cannot move root");
            }
            // The parents are compared by reference. The same parent means a rename in place that
            // keeps this object; any other target is a copy followed by deleting this object, so a
            // copy that throws leaves the source in place.
            if (targetFolder == parent) {
                // this is just a rename
                rename(lock, name);
                return this;
            }
            FileObject copy = copy(targetFolder, name);
            delete(lock);
            return copy;
        }
        throw new IOException("Lock not valid");
    }

    public FileObject find(String path) throws FileNotFoundException {
        String p = path;
        try {
            // An empty path means this object only when it is a folder; for a data file it falls
            // through to the child lookup.
            if (p.equals("") && isFolder()) {
                return this;
            }
            if (p.equals(".")) {
                return this;
            }
            // Absolute paths are resolved by the repository, not from this object.
            if (p.startsWith("/")) {
                return getFileSystem().getRepository().getFile(p); //recursion!
            }
            if (p.startsWith("./")) {
                p = p.substring(2);
            }
            if (p.equals("..")) {
                return getParent();
            }
            if (p.startsWith("../")) {
                FileObject parent = getParent();
                if (parent != null) {
                    return parent.find(p.substring(3)); //recursion!
                } else {
                    throw new FileNotFoundException("Attempt to read above filesystem root");
                }
            }
            // "a/b/c" is resolved as find("a"), then find("b/c") on the result, one segment per
            // step; "./" was stripped only once, before this split.
            int idx = p.indexOf('/');
            if (idx >= 0) {
                FileObject first = find(p.substring(0, idx)); //recursion!
                return first.find(p.substring(idx + 1)); //recursion!
            }
            FileObject[] children = getChildren();
            for (int i = 0; i < children.length; i++) {
                if (children[i].getName().equals(p)) {
                    return children[i];
                }
            }
            throw new FileNotFoundException(getPath() + " child " + path + " not found");
        } catch (Throwable t) {
            // Any other failure, including runtime exceptions from subclasses, is logged and
            // reported as FileNotFoundException, so callers handle only that one type.
            if (t instanceof FileNotFoundException) {
                throw (FileNotFoundException)t;
            } else {
                m_Log.warn("Reporting file not found due to exception: " + t);
                t.printStackTrace();
                throw new FileNotFoundException(path + " not found");
            }
        }
    }

    public String getPath() {
        StringBuffer sb = new StringBuffer();
        FileObject fo = this;
        // Each step prepends "/" and a name, with the root contributing its file system name: a
        // root of file system "reports" holding folder "sales" and file "q1.rml" gives
        // "/reports/sales/q1.rml".
        while (fo != null) {
            if (fo.getParent() == null) {
                sb.insert(0, fo.getFileSystem().getName());
            } else {
                sb.insert(0, fo.getName());
            }
            sb.insert(0, '/');
            fo = fo.getParent();
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }


    @Override
    public boolean equals( Object o ) {
        // Two file objects are equal when their paths match, whichever instance produced them,
        // which keeps this consistent with hashCode.
        if (o instanceof FileObject) {
            return getPath().equals(((FileObject) o).getPath());
        } else {
            return false;
        }
    }

    public String getTags() {
        return "";
    }

    // ------------------------------------------------ Protected Interface
    abstract protected boolean isValidLock(FileLock lock);

    /**
     * Checks write access across the whole subtree before anything is deleted, and assumes every
     * child is an AbstractFileObject.
     */
    protected void ensureDeletable() throws IOException {
        if (!canWrite()) {
            throw new IOException("File " + getName() + " not deletable");
        }
        FileObject[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            ((AbstractFileObject)children[i]).ensureDeletable(); //recursion!
        }
    }
    
    protected void recursiveDelete() throws IOException {
        FileObject[] children = getChildren();
        // Each child gets its own lock, released in finally even when delete throws; the first
        // failure stops the loop and leaves the later children in place.
        for (int i = 0; i < children.length; i++) {
            FileLock lock = null;
            try {
                lock = children[i].lock();
                children[i].delete(lock);
            } finally {
                if (lock != null) {
                    lock.releaseLock();
                }
            }
            
        }
    }

    // ------------------------------------------------ Private data
    private static final Logger m_Log = Logger.getLogger(AbstractFileObject.class);
}
