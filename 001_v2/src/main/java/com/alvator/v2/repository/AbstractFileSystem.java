/*
 * Gives file systems name-based ordering and a no-op dispose, and implements path lookup and
 * creation by walking from getRoot. find defers to the root's find after checking that the root is
 * readable. createFolder and createData split a slash-separated path and create each missing
 * segment, reusing the ones that already exist.
 */
package com.alvator.v2.repository;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An abstract base class for convenience implementations of the FileSystem interface.
 * @see FileSystem
 */
public abstract class AbstractFileSystem implements FileSystem
{
    // --------------------------------------------------- Public Interface
    @Override
    public String toString() {
        return "FileSystem: " + getName();
    }
    
    public void dispose() {
        // do nothing
    }

    // --------------------------------------------------- Comparable Interface
    public int compareTo( FileSystem fs ) {
        return getName().compareTo(fs.getName());
    }

    // --------------------------------------------------- FileSystem Interface
    public FileObject find( String path ) throws FileNotFoundException {
        FileObject root = getRoot();
        if (  !root.canRead() ) {
            throw new FileNotFoundException(path + " not found (" + getName()+ " is not readable)");
        }
        // An empty path returns the root itself, after the readability check above.
        if (path.length() == 0) {
            return root;
        }
        return root.find(path);
    }
    
    public FileObject createFolder(String path) throws IOException {
        try {
            // "a/b/c" visits a, then b, then c, creating each one getChild does not find; an
            // existing child of any kind becomes the next step.
            String[] ss = path.split("/");
            FileObject current = getRoot();
            for (int i = 0; i < ss.length; i++) {
                FileObject child = current.getChild(ss[i]);
                if (child == null) {
                    child = current.createFolder(ss[i]);
                }
                current = child;
            }
            return current;

        } catch (UnsupportedOperationException ex) {
            // Subclasses that cannot create entries signal it with UnsupportedOperationException,
            // reported here as an IOException naming the whole path.
            throw new IOException("Can't create folder " + path);
        }
    }

    public FileObject createData(String path) throws IOException {
        try {
            String[] ss = path.split("/");
            FileObject current = getRoot();
            for (int i = 0; i < ss.length; i++) {
                // Every segment but the last is a folder step and the last becomes a data file, so
                // "a/b/x.rml" creates folders a and b if needed, then x.rml; an existing last
                // child is returned as it is.
                if (i < ss.length-1) {
                    FileObject child = current.getChild(ss[i]);
                    if (child == null) {
                        child = current.createFolder(ss[i]);
                    }
                    current = child;
                } else {
                    FileObject child = current.getChild(ss[i]);
                    if (child == null) {
                        child = current.createData(ss[i]);
                    }
                    current = child;
                }
            }
            return current;
        } catch (UnsupportedOperationException ex) {
            throw new IOException("Can't create file " + path);
        }
    }

}
