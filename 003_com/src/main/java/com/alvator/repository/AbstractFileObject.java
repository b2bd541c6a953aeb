/*
 * Supplies the shared behaviour of repository file objects on top of a few abstract primitives
 * such as getChildren, getParent, getName, createData, createFolder, rename and delete. A path is
 * built by walking parents up to the root, whose segment is the filesystem name, and both equality
 * and hashing use that path. Relative lookup in find walks down through children, climbs with
 * "..", and hands absolute paths to the repository. Moving, and writing through the no-argument
 * getOutputStream, go through a per-object lock kept in m_Lock: lock() issues it, and move accepts
 * only that same lock while it is still valid.
 */
package com.alvator.repository;

import com.alvator.arch.IAdaptable;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileUtil;
import com.alvator.v2.repository.LockedOutputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.Icon;

import org.apache.log4j.Logger;

public abstract class AbstractFileObject implements ERFileObject {
	
	/**
	 * IAdaptable support
	 */
	public <T> T getAdapter(Class<T> type) {
		// IAdaptable yields this object; TreeNode yields one lazily created MyTreeNode cached in
		// m_TreeNode, so repeated calls return the same node; any other type yields null.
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
		return "FileObject: " + getName();
	}
	
	public OutputStream getOutputStream(FileLock lock) throws IOException {
		// Opens a non-appending stream under a lock the caller already holds.
		return getOutputStream(lock, false);
	}

	public OutputStream getOutputStream() throws IOException {
		// Takes the lock itself and hands it to LockedOutputStream together with the stream; if
		// opening the stream throws, the lock is released before the exception is rethrown, so the
		// object is not left locked.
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

	/**
	 * The File-Length attribute, which the local and jar file objects answer from the file; 0
	 * where it is not known.
	 */
	public long getLength() {
		Object length = getAttribute(ATTR_LENGTH);
		// A missing attribute and a non-numeric value both give 0, so callers cannot tell an empty
		// file from an unknown length.
		return (length instanceof Number) ? ((Number) length).longValue() : 0;
	}
	
	public String getExtension() {
		String name = getName();
		// Uses the last dot, so "archive.tar.gz" gives "gz", ".profile" gives "profile" and
		// "README" gives the empty string.
		int idx = name.lastIndexOf(".");
		if (idx >= 0) {
			return name.substring(idx+1);
		} else {
			return "";
		}
	}
	
	public int compareTo(FileObject o) {
		// Orders by name alone with case-sensitive String comparison, so equal names in different
		// folders compare as 0.
		return getName().compareTo(o.getName());
	}
	
	public FileObject copy(FileObject targetFolder, String name)
	throws IOException {
		// An existing child of the same kind is reused: a file is copied onto it, and a folder's
		// children are copied into it, merging with what is already there.
		FileObject fo = targetFolder.getChild(name);
		if (isData()) {
			if (fo != null && fo.isFolder()) {
				throw new IOException("Existing folder name is identical to new file name");
			}
			if (fo == null) fo = targetFolder.createData(name);
			FileUtil.copy(this, fo);
		} else {
			// This check runs before anything is created, so a refused copy leaves the target
			// folder unchanged.
			if (FileUtil.isParentChild(this, targetFolder)) {
				throw new IOException("Cannot copy tree to itself");
			}
			if (fo != null && fo.isData()) {
				throw new IOException("Existing file name is identical to new folder name");
			}
			if (fo == null) fo = targetFolder.createFolder(name);
			FileObject[] children = getChildren();
			for (int i = 0; i < children.length; i++) {
				children[i].copy(fo, children[i].getName());
			}
		}
		return fo;
	}
	
	public synchronized FileObject move(FileLock lock, FileObject targetFolder, String name)
	throws IOException {
		// Only the lock this object issued through lock() is accepted, and only while valid; being
		// synchronized like lock() keeps the check from interleaving with a new lock being issued.
		if (!lock.isValid() || lock != m_Lock) {
			throw new IOException("Lock not valid");
		}
		FileObject parent = getParent();
		if (parent == null) throw new IOException("Cannot move root");
		// Same parent means a rename in place that returns this object; otherwise the tree is
		// copied and the original is deleted with the same lock. If the copy throws, delete is
		// never reached and the original stays.
		if (targetFolder == parent) {
			rename(lock, name);
			return this;
		} else {
			FileObject copy = copy(targetFolder, name);
			delete(lock);
			return copy;
		}
	}
	
	public FileObject getChild(String name) {
		FileObject[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i].getName().equals(name))
				return children[i];
		}
		return null;
	}
	
	public FileObject find(String path)
	throws FileNotFoundException {
		// Order matters: "" (for a folder) and "." give this object, a leading "/" goes to the
		// repository, "./" is stripped, ".." climbs, and a remaining slash splits into first
		// segment and rest. From folder /home/docs, "../pics/a.png" climbs to /home, then finds
		// pics and its child a.png.
		String p = path;
		try {
			// Null path means ourselves
			if (p.equals("") && isFolder()) return this;
			// "." means ourselves
			if (p.equals(".")) return this;
			// /xxx/yyyy/zzz : absolute path, from the top
			if (p.startsWith("/")) {
				return getFileSystem().getRepository().getFile(p);
			}
			// ./<kid> : same as <kid>
			if (p.startsWith("./")) p=p.substring(2);
			// .. : parent
			if (p.equals("..")) return getParent();
			// ../.. : tricky, ascend a level then try this path again
			if (p.startsWith("../")) {
				FileObject parent = getParent();
				if (parent != null) return parent.find(p.substring(3));
				throw new FileNotFoundException("Attempt to read above filesystem root");
			}
			int idx = p.indexOf('/');
			if (idx >= 0) {
				FileObject first = find(p.substring(0, idx));
				return first.find(p.substring(idx+1));
			} else {
				// Easy case: it's a direct child
				FileObject[] children = getChildren();
				for (int i = 0; i < children.length; i++) {
					if (children[i].getName().equals(p)) return children[i];
				}
				throw new FileNotFoundException(getPath() + " child " + path + " not found");
			}
		} catch (Throwable t) {
			// FileNotFoundException passes through unchanged; any other Throwable, such as a
			// NullPointerException from a null path, is logged as a warning and turned into
			// FileNotFoundException, so callers see a single checked failure.
			if (t instanceof FileNotFoundException) throw (FileNotFoundException)t;
			m_Log.warn("Reporting file not found due to exception: " + t);
			throw new FileNotFoundException(path + " not found");
		}
	}
	
	public boolean isHidden() {
		return false;
	}
	
	public String getPath() {
		StringBuffer sb = new StringBuffer();
		// Prepends each segment and a slash while climbing, and the root contributes the
		// filesystem name instead of its own name: a.txt in docs under the root of filesystem home
		// gives "/home/docs/a.txt".
		for (FileObject fo = this; fo != null; fo = fo.getParent()) {
			if (fo.getParent() == null) {
				sb.insert(0, fo.getFileSystem().getName());
			} else {
				sb.insert(0, fo.getName());
			}
			sb.insert(0, '/');
		}
		return sb.toString();
	}
	
	public FileObject getFileObject(String name) {
		// Asking a data file for a child is an error, not a null result.
		if (isData()) throw new UnsupportedOperationException("Not a folder");
		return getChild(name);
	}
	
	public Icon getIcon() {
		return m_Icon;
	}
	
	public void setIcon(Icon icon) {
		m_Icon = icon;
	}
	
	public synchronized FileLock lock()
	throws IOException {
		// An unwritable file cannot be locked; an existing lock blocks a new one only while valid,
		// and a released lock is simply replaced.
		if (!canWrite()) throw new FileCannotBeWrittenException(this);
		if (m_Lock != null && m_Lock.isValid()) throw new FileAlreadyLockedException(this);
		m_Lock = new FileLock();
		return m_Lock;
	}
	
	public int hashCode() {
		// Hash and equality both use getPath, so any two FileObjects at the same path are equal
		// whatever their class; each call walks the full parent chain.
		return getPath().hashCode();
	}
	
	public boolean equals(Object o) {
		if (o instanceof FileObject) return getPath().equals(((FileObject)o).getPath());
		return false;
	}

	public String getTags() {
		return "";
	}
	
	// Ancillary methods
	protected void ensureDeletable() throws IOException {
		// Checks the whole subtree for writability before anything is removed, casting each child
		// to AbstractFileObject.
		if (!canWrite()) throw new IOException("File " + getName() + " not deletable");
		FileObject[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			((AbstractFileObject)children[i]).ensureDeletable();
		}
	}
	
	/**
	 * Delete all kids, each under its own lock
	 */
	protected void recursiveDelete()
	throws IOException {
		FileObject[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			// Each child is locked separately and released in finally even if delete throws; the
			// first failure stops the loop and leaves later children in place. If lock() throws,
			// nothing was acquired and nothing is released.
			FileLock lock = null;
			try {
				lock = children[i].lock();
				children[i].delete(lock);
			} finally {
				if (lock != null) lock.releaseLock();
			}
		}
	}
	
	protected FileLock m_Lock;
	
	/**
	 * Every call forwards to the enclosing file object, so the node reflects the current children
	 * rather than a snapshot.
	 */
	private class MyTreeNode implements TreeNode {
		public String getName() {
			return AbstractFileObject.this.getName();
		}
		public int getChildCount() {
			return AbstractFileObject.this.getChildren().length;
		}
		/**
		 * Use the IAdaptable interface to fetch the child's TreeNode
		 */
		public TreeNode getChild(int idx) {
			return ((IAdaptable)AbstractFileObject.this.getChildren()[idx]).getAdapter(TreeNode.class);
		}
		/**
		 * Use the IAdaptable interface to fetch the parent's TreeNode
		 */
		public TreeNode getParent() {
			FileObject fo = AbstractFileObject.this.getParent();
			// The root has no parent object, so its tree parent is the repository's node, which
			// ties each filesystem into the repository tree.
			if (fo == null) {
				return ((ERRepository)AbstractFileObject.this.getFileSystem().getRepository()).getAdapter(TreeNode.class);
			} else {
				return ((ERFileObject)fo).getAdapter(TreeNode.class);
			}
		}
		public boolean isLeaf() {
			return AbstractFileObject.this.isData();
		}
		public boolean isHidden() {
			return AbstractFileObject.this.isHidden();
		}
		public <T> T getAdapter(Class<T> type) {
			return AbstractFileObject.this.getAdapter(type);
		}
	}
	
	private static final Logger m_Log = Logger.getLogger(AbstractFileObject.class);	
	
	protected TreeNode m_TreeNode;
	/**
	 * Cached icon; AbstractFileSystem.getIcon fills it in from the extension while it is null.
	 */
	protected Icon m_Icon;
}
