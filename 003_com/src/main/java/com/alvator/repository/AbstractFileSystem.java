/*
 * Supplies filesystem behaviour shared by concrete filesystems built around a root file object
 * kept in m_Root. Lookup delegates to the root's find, and creation walks the slash-separated
 * segments from the root, creating missing folders on the way. The filesystem's tree node is the
 * root's own node, and file change listeners and refresh notifications all go through one
 * FCLSupport instance.
 */
package com.alvator.repository;

import com.alvator.arch.IAdaptable;
import com.alvator.icons.FileIcons;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;
import com.alvator.v2.repository.Repository;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.swing.Icon;

public abstract class AbstractFileSystem implements ERFileSystem, IEventDispatcher {
	
	/**
	 * IAdaptable support
	 */
	public <T> T getAdapter(Class<T> type) {
		if (type == IAdaptable.class) return type.cast(this);
		// Returns the root's TreeNode, so the filesystem and its root appear as a single node.
		if (type == TreeNode.class) return type.cast(m_Root.getAdapter(TreeNode.class));
		return null;
	}
	
	public String toString() {
		return "FileSystem: " + getName();
	}
	
	public int compareTo(FileSystem fs) {
		return getName().compareTo(fs.getName());
	}

	public FileObject getRoot() {
		return m_Root;
	}
	
	public FileObject find(String path) throws FileNotFoundException {
		// An unreadable root makes every lookup fail, even for the empty path, which otherwise
		// yields the root itself.
		if (!m_Root.canRead()) {
			throw new FileNotFoundException(path + " not found (" + getName() + " is not readable)");
		}
		if (path.length() == 0) return m_Root;
		return m_Root.find(path);
	}
	
	public Repository getRepository() {
		return m_Repository;
	}
	
	public void setRepository(Repository repository) {
		m_Repository = repository;
	}

	public FileObject createFolder(String path) throws IOException {
		try {
			// For "a/b/c", a, then a/b, then a/b/c are looked up and each missing one is created,
			// so existing folders are reused and the last folder is returned.
			String[] ss = StringUtil.arrayOfSubstrings(path, '/');
			FileObject current = m_Root;
			for (int i = 0; i < ss.length; i++) {
				FileObject child = current.getChild(ss[i]);
				if (child == null) {
					child = current.createFolder(ss[i]);
				}
				current = child;
			}
			return current;
		} catch (UnsupportedOperationException ex) {
			throw new IOException("Can't create folder " + path);
		}
	}
	
	public FileObject createData(String path) throws IOException {
		try {
			String[] ss = StringUtil.arrayOfSubstrings(path, '/');
			FileObject current = m_Root;
			for (int i = 0; i < ss.length; i++) {
				// All segments but the last are folders; the last is created as data only when
				// absent, and an existing child of either kind is returned as it is.
				if (i < (ss.length-1)) {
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
	
	public Icon getIcon(ERFileObject fo) {
		Icon icon = fo.getIcon();
		// Only a found icon is stored on the file object; a miss stays null, so the extension
		// lookup runs again on the next call.
		if (icon == null) {
			String ext = fo.getExtension();
			icon = FileIcons.getIcon(ext);
			if (icon != null) fo.setIcon(icon);
		}
		return icon;
	}
	
	public boolean hasACL() {
		return false;
	}
	
	public void refresh() {
		// Refresh the in-memory tree starting at the root
		m_Root.refresh();
		// Notify listeners about the refreshed root
		FileEvent ev = new FileEvent(m_Root);
		m_FCLSupport.dispatchEvent(ev, 3);
	}

	public void dispose() {
		// Drops the repository, root and listener support; the object must not be used afterwards,
		// because the other methods dereference these fields.
		m_Repository = null;
		m_Root = null;
		m_FCLSupport = null;
	}
	
	public void addFileChangeListener(FileChangeListener fcl) {
		m_FCLSupport.addFileChangeListener(fcl);
	}
	
	public void removeFileChangeListener(FileChangeListener fcl) {
		m_FCLSupport.removeFileChangeListener(fcl);
	}
	
	/**
	 * For IEventDispatcher
	 */
	public void dispatch(FileEvent ev, int operation, List<FileChangeListener> listeners) {
		m_FCLSupport.dispatchEvent(ev, operation, listeners);
	}
	
	/**
	 * Set by the concrete filesystem; every lookup, creation and refresh starts here.
	 */
	protected ERFileObject m_Root;
	
	// Support
	protected FCLSupport m_FCLSupport = new FCLSupport();
	protected TreeNode m_TreeNode;

	protected Repository m_Repository;
}
