/*
 * Declares a named tree of file objects inside a repository: its root, lookup by path, creation of
 * folders and data files, and disposal. find reports a missing path with FileNotFoundException.
 */
package com.alvator.v2.repository;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A named tree of FileObjects inside a Repository.
 * @see AbstractFileSystem
 */
public interface FileSystem extends Comparable<FileSystem>
{
    public String getName();
    public FileObject getRoot();
    public Repository getRepository();
    public FileObject find(String path) throws FileNotFoundException;
    public FileObject createFolder(String path) throws IOException;
    public FileObject createData(String path) throws IOException;
    public void dispose();
}
