/*
 * Keeps the filesystems that make up the repository and resolves repository-wide names such as
 * "repository:/fsname/path" to filesystems and file objects. A name loses its optional prefix and
 * leading slash, then its first segment picks the filesystem and the rest goes to that
 * filesystem's find or create methods. Filesystems are kept sorted; adding or removing one fires a
 * repository event carrying its position. The repository's FCLSupport is registered on each
 * filesystem, so its own file change listeners hear from all of them.
 */
package com.alvator.repository;

import com.alvator.arch.IAdaptable;
import com.alvator.repository.local.LocalFileSystem;
import com.alvator.util.StrBuffer;
import com.alvator.util.collections.WeakList;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Basic implementation of a repository.
 */
public class BasicRepository implements ERRepository, IAdaptable {
	/**
	 * Dispose method
	 */
	public void dispose() {
		// Nothing so far
	}
	/**
	 * Get the adapter - supports IAdaptable and TreeNode
	 */
	public <T> T getAdapter(Class<T> type) {
		// IAdaptable yields this object; TreeNode yields one lazily created MyTreeNode; any other
		// type yields null.
		if (type == IAdaptable.class) return type.cast(this);
		if (type == TreeNode.class) {
			if (m_TreeNode == null) {
				m_TreeNode = new MyTreeNode();
			}
			return type.cast(m_TreeNode);
		}
		return null;
	}
	
	public String toString() {
		StrBuffer sb = new StrBuffer();
		sb.append("Repository (" + m_FileSystems.size() + " filesystems)\n");
		return sb.toString();
	}
	/**
	 * Add a FileSystem
	 */
	public void addFileSystem(FileSystem fs) {
		// The cast runs before the try, so an object that is not an ERFileSystem fails with
		// ClassCastException and is never added.
		ERFileSystem efs = (ERFileSystem)fs;
		m_FileSystems.add(efs);
		try {
			// Set back-pointer to ourselves
			efs.setRepository(this);
			// Sort the filesystem list
			Collections.sort(m_FileSystems);
			// The index is read after sorting, so the added event reports the position listeners
			// will see in getFileSystems.
			int idx = m_FileSystems.indexOf(efs);
			// Add listener
			efs.addFileChangeListener(m_FCLSupport);
			// Send an event
			fireFileSystem(efs, idx, true);
		} catch (Exception ex) {
			// Any failure in these steps is logged and the add is rolled back through
			// removeFileSystem, which also fires a removed event and clears the back-pointer; a
			// failure there is only logged.
			m_Log.error("Error adding filesystem: " + ex, ex);
			try {
				removeFileSystem(efs);
			} catch (Exception ex2) {
				m_Log.error("Error removing filesystem: " + ex2, ex2);
			}
		}
	}
	/**
	 * Remove a FileSystem
	 */
	public void removeFileSystem(FileSystem fs) {
		ERFileSystem efs = (ERFileSystem)fs;
		// The index is read before removal, so the event carries the former position; an unknown
		// filesystem is ignored with no event. The back-pointer is cleared last, so listeners
		// handling the event still see it attached.
		int idx = m_FileSystems.indexOf(efs);
		if (idx >= 0) {
			// Remove from our in-memory list
			m_FileSystems.remove(efs);
			// Remove file change listener
			efs.removeFileChangeListener(m_FCLSupport);
			// Send event
			fireFileSystem(efs, idx, false);
			// Disconnect filesystem from ourselves
			efs.setRepository(null);
		}
	}
	/**
	 * Get a FileSystem
	 */
	public FileSystem getFileSystem(String name) {
		// Returns the first filesystem whose name matches exactly, or null.
		if (name == null) return null;
		for (FileSystem fs : getFileSystems()) {
			if (name.equals(fs.getName())) return fs;
		}
		return null;
	}
	/**
	 * Get all filesystems
	 */
	public List<FileSystem> getFileSystems() {
		// Read-only view of the live list, so later adds and removes show through it.
		return Collections.unmodifiableList(m_FileSystems);
	}
	/**
	 * Get the right file 
	 */
	public FileObject getFile(String nameValue) {
		String name = nameValue;
		if (name == null) return null;
		name = removePrefix(name);
		// Check to see if there's only a filesystem name
		int idx = name.indexOf('/');
		if (idx >= 0) {
			String fsName = name.substring(0, idx);
			for (FileSystem fs : getFileSystems()) {
				try {
					String n = fs.getName();
					if (fsName.equals(n)) {
						String shortName = name.substring(fsName.length()+1);
						return fs.find(shortName);
					}
				} catch (FileNotFoundException ex) {
					// Note: if we don't find the file in the filesystem, we'll try the next one.
				}
			}
		} else {
			FileSystem fs = getFileSystem(name);
			if (fs != null) return fs.getRoot();
		}
		return null;
	}
	/**
	 * Get the filesystem; returns null if one isn't found
	 */
	public FileSystem getFileSystemPart(String nameValue) {
		String name = removePrefix(nameValue);
		// Needs a slash after the filesystem name: "home/x" finds filesystem home, but a bare
		// "home" gives null.
		int idx = name.indexOf('/');
		if (idx >= 0) {
			String fsName = name.substring(0, idx);
			for (FileSystem fs : m_FileSystems) {
				String n = fs.getName();
				if (fsName.equals(n)) return fs;
			}
		}
		return null;
	}
	/**
	 * Create a folder
	 */
	public FileObject createFolder(String nameValue) throws IOException {
		String name = removePrefix(nameValue);
		FileSystem fs = getFileSystemPart(name);
		if (fs != null) {
			String n = fs.getName();
			// Drops the filesystem name and its slash, so "repository:home/a/b" creates "a/b"
			// inside filesystem home, making any missing folders.
			String shortName = name.substring(n.length()+1);
			return fs.createFolder(shortName);
		}
		throw new IOException("Can't locate filesystem for " + name);
	}
	/**
	 * Create a file
	 */
	public FileObject createData(String nameValue) throws IOException {
		String name = removePrefix(nameValue);
		FileSystem fs = getFileSystemPart(name);
		if (fs != null) {
			String n = fs.getName();
			// Same split as createFolder; the remaining path goes to the filesystem's createData.
			String shortName = name.substring(n.length()+1);
			return fs.createData(shortName);
		}
		throw new IOException("Can't locate filesystem for " + name);
	}
	// Listeners
	public void addRepositoryListener(RepositoryListener rl) {
		// Adds and removes lock the list, the same monitor fireFileSystem holds while copying it.
		synchronized(m_RListeners) { m_RListeners.add(rl); }
	}
	public void removeRepositoryListener(RepositoryListener rl) {
		synchronized(m_RListeners) { m_RListeners.remove(rl); }
	}
	public void addFileChangeListener(FileChangeListener fcl) {
		m_FCLSupport.addFileChangeListener(fcl);
	}
	public void removeFileChangeListener(FileChangeListener fcl) {
		m_FCLSupport.removeFileChangeListener(fcl);
	}
	
	/**
	 * Notify the filesystems that a file underneath their root has changed.
	 */
	public void refresh(File f) throws IOException {
		// Only local filesystems whose root directory is f or one of its ancestors are refreshed,
		// so overlapping local filesystems can each receive the call.
		for (FileSystem fs : m_FileSystems) {
			if (fs instanceof LocalFileSystem) {
				LocalFileSystem lfs = (LocalFileSystem)fs;
				File root = lfs.getRootFile();
				if (isParent(root, f)) lfs.refresh(f);
			}
		}
	}
	
	private boolean isParent(File parent, File child) {
		if (child == null) return false;
		if (child.equals(parent)) return true;
		// Climbs f's parents using File.equals, which compares abstract pathnames without
		// resolving them: with root /data, /data/x/y.txt matches at its second parent, but a
		// relative f never matches an absolute root.
		return isParent(parent, child.getParentFile());
	}
	
	// Internal utility method
	void fireFileSystem(FileSystem fs, int idx, boolean add) {
		// Listeners are copied under the lock and called outside it, so a callback may add or
		// remove listeners without disturbing the loop; null entries in the copy are skipped and
		// lead to a trimToSize on the list afterwards.
		RepositoryListener[] rls = null;
		synchronized(m_RListeners) {
			int sz = m_RListeners.size();
			if (sz > 0) {
				rls = new RepositoryListener[sz];
				m_RListeners.toArray(rls);
			}
		}
		if (rls != null) {
			RepositoryEvent ev = new RepositoryEvent(this, fs, idx, add);
			boolean needsTrimming = false;
			for (int i = 0; i < rls.length; i++) {
				if (rls[i] != null) {
					if (add) {
						rls[i].fileSystemAdded(ev);
					} else {
						rls[i].fileSystemRemoved(ev);
					}
				} else {
					needsTrimming = true;
				}
			}
			if (needsTrimming) {
				synchronized(m_RListeners) { m_RListeners.trimToSize(); }
			}
		}
	}
	
	private String removePrefix(String nameValue) {
		String name = nameValue;
		// "repository:" is 11 characters; one leading slash is then removed, so
		// "repository:/home/x", "/home/x" and "home/x" all become "home/x".
		if (name.startsWith("repository:")) name = name.substring(11);
		if (name.startsWith("/")) name = name.substring(1);
		return name;
	}
	
	private final FCLSupport m_FCLSupport = new FCLSupport();
	private final WeakList<RepositoryListener> m_RListeners = new WeakList<RepositoryListener>();
	private TreeNode m_TreeNode;
	
	/**
	 * Kept sorted by addFileSystem; the tree node's children follow this order.
	 */
	protected List<FileSystem> m_FileSystems = new ArrayList<FileSystem>();
	
	/**
	 * Top of the tree: its children are the filesystems' own tree nodes and it has no parent.
	 */
	private class MyTreeNode implements TreeNode {
		public String getName() {
			return "Repository";
		}
		
		public int getChildCount() {
			return m_FileSystems.size();
		}
		/**
		 * Use the IAdaptable interface to fetch the child's TreeNode
		 */
		public TreeNode getChild(int idx) {
			return ((IAdaptable)m_FileSystems.get(idx)).getAdapter(TreeNode.class);
		}
		public TreeNode getParent() {
			return null;
		}
		public boolean isLeaf() {
			return false;
		}
		public boolean isHidden() {
			return false;
		}
		public <T> T getAdapter(Class<T> type) {
			return BasicRepository.this.getAdapter(type);
		}
	}
	
	private static final Logger m_Log = Logger.getLogger(BasicRepository.class);

}
