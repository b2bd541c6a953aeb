/*
 * Declares a repository as a set of file systems. Files and file systems are looked up by name,
 * folders and data files are created from a name, and the whole set is disposed together.
 */
package com.alvator.v2.repository;

import java.io.IOException;
import java.util.List;

/**
 * A set of file systems, addressed as "/fs/path".
 * @see AbstractRepository
 */
public interface Repository
{
    public FileObject getFile(String name);
    public List<FileSystem> getFileSystems();
    public FileSystem getFileSystem(String name);
    public FileSystem getFileSystemPart(String name);
    public FileObject createFolder(String name) throws IOException;
    public FileObject createData(String name) throws IOException;
    public void dispose();
}
