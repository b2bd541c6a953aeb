/*
 * Declares a named filesystem that plugs into a repository: it exposes a root file object,
 * resolves and creates slash-separated paths under that root, and carries a back-pointer that the
 * repository sets on adding and clears on removal. It also forwards file change listeners and
 * supplies icons for its files.
 */
package com.alvator.repository;

import com.alvator.arch.IAdaptable;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;
import com.alvator.v2.repository.Repository;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.Icon;

public interface ERFileSystem extends IAdaptable, FileSystem {
	
	public String getName();
	public void setName(String name);
	public String getType();
	public String getConfiguration();
	public void setConfiguration(String config) throws IOException;
	
	public FileObject getRoot();
	public FileObject find(String path) throws FileNotFoundException;
	
	public Repository getRepository();
	public void setRepository(Repository repository);
	public FileObject createFolder(String path) throws IOException;
	public FileObject createData(String path) throws IOException;
	
	public void addFileChangeListener(FileChangeListener fcl);
	public void removeFileChangeListener(FileChangeListener fcl);
	
	public boolean hasACL();
	
	public Icon getIcon(ERFileObject fo);
	
	public String getMemento();
	public void setMemento(String memento);
	
	public void refresh();
	
	public boolean isReadOnly();
	
	public void dispose();
}
