/*
 * Declares the repository that groups filesystems under one namespace, where a name's first
 * segment picks the filesystem and the rest is a path inside it. Filesystems are added and removed
 * at runtime with events to repository listeners, while file change listeners receive changes from
 * every member filesystem.
 */
package com.alvator.repository;

import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;
import com.alvator.v2.repository.Repository;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface ERRepository extends Repository {
	
	public <T> T getAdapter(Class<T> type);
	
	public String toString();
	public void addFileSystem(FileSystem fs);
	public void removeFileSystem(FileSystem fs);
	public List<FileSystem> getFileSystems();
	public FileSystem getFileSystem(String name);
	public FileObject getFile(String name);
	// Convenience method: the filesystem named by the first path segment
	public FileSystem getFileSystemPart(String name);
	public FileObject createData(String nameValue) throws IOException;
	public FileObject createFolder(String nameValue) throws IOException;
	// Listeners
	public void addRepositoryListener(RepositoryListener rl);
	public void removeRepositoryListener(RepositoryListener rl);
	public void addFileChangeListener(FileChangeListener fcl);
	public void removeFileChangeListener(FileChangeListener fcl);
	
	public void dispose();
	
	/**
	 * Notify the filesystems that a file underneath their root has changed.
	 */
	public void refresh(File f) throws IOException;
}
