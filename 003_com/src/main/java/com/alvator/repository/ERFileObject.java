/*
 * Declares the file object contract the repository code works against: names and paths, navigation
 * by parent, child and relative find, attributes, locking, streams, creation and deletion, plus
 * tree adaptation through IAdaptable. Mutating calls such as rename, move, delete and
 * getOutputStream take a FileLock obtained from lock(), and AbstractFileObject builds most
 * navigation on getChildren and getParent.
 */
package com.alvator.repository;

import com.alvator.arch.IAdaptable;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.swing.Icon;

public interface ERFileObject extends IAdaptable, FileObject {
	
	/**
	 * Shared zero-length array available to implementations that have no children to return.
	 */
	public final FileObject[] NO_CHILDREN = new FileObject[0];
	
	/**
	 * Attribute key whose Number value AbstractFileObject.getLength reads as the file size.
	 */
	public final String ATTR_LENGTH = "File-Length";
    public String getName();
    public String getExtension();
	@Override
	public void rename(FileLock lock, String name) throws IOException;
    public FileObject copy(FileObject targetFolder, String name)
            throws IOException;
    public FileObject move(FileLock lock, FileObject targetFolder, String name)
            throws IOException;
    public String getPath();
    
    public FileSystem getFileSystem();
    public FileObject getParent();
    public FileObject getChild(String name);
    public boolean isFolder();
    public boolean isData();
    public boolean isHidden();
    public long lastModified();
    public void delete(FileLock lock) throws IOException;
    public void setAttribute(String name, Object value);
    public Object getAttribute(String name);
    public Map<String,Object> getAttributes();
    
 	public void addFileChangeListener(FileChangeListener fcl);
    public void removeFileChangeListener(FileChangeListener fcl);
    
    public FileObject find(String path) throws FileNotFoundException;
    public InputStream getInputStream()
    throws IOException;
	public OutputStream getOutputStream(FileLock lock)
	throws IOException;
	/**
	 * The one-argument form in AbstractFileObject calls this with append set to false.
	 */
	public OutputStream getOutputStream(FileLock lock, boolean append)
	throws IOException;
	public FileLock lock() throws IOException;
	public FileObject[] getChildren();
	public Icon getIcon();
	public void setIcon(Icon icon);
	public FileObject getFileObject(String name);
	public FileObject createFolder(String name) throws IOException;
	public FileObject createData(String name) throws IOException;
	public boolean canWrite();
	public boolean canRead();
	public void refresh();
	
	public String getTags();
}
