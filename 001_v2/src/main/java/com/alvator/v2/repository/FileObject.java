package com.alvator.v2.repository;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * A file or folder of a repository file system.
 * @see AbstractFileObject
 */
public interface FileObject extends Comparable<FileObject>
{
    public static final FileObject[] NO_CHILDREN = new FileObject[0];

    public String getName();
    public String getExtension();
    public String getPath();
    /** The path as text, as getPath gives it. */
    public String getPathString();
    public FileSystem getFileSystem();
    public FileObject getParent();
    public FileObject getChild(String name);
    public FileObject[] getChildren();
    public FileObject find(String path) throws FileNotFoundException;

    public boolean isFolder();
    public boolean isData();
    public boolean canRead();
    public boolean canWrite();
    public long lastModified();
    /** The length of a data file in bytes; 0 where it is not known. */
    public long getLength();

    public InputStream getInputStream() throws IOException;
    /** Writes under a lock of its own, released when the stream is closed. */
    public OutputStream getOutputStream() throws IOException;
    public OutputStream getOutputStream(FileLock lock) throws IOException;
    public OutputStream getOutputStream(FileLock lock, boolean append) throws IOException;

    public FileLock lock() throws IOException;
    public void delete(FileLock lock) throws IOException;
    public void rename(FileLock lock, String name) throws IOException;
    public FileObject copy(FileObject targetFolder, String name) throws IOException;
    public FileObject move(FileLock lock, FileObject targetFolder, String name) throws IOException;
    public FileObject createFolder(String name) throws IOException;
    public FileObject createData(String name) throws IOException;

    public Object getAttribute(String name);
    public void setAttribute(String name, Object attribute);
    public Map<String,Object> getAttributes();

    public void refresh();
    public String getTags();
}
