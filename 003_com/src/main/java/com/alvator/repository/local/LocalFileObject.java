/*
 * Mirrors a directory tree on local disk as a cached tree of nodes. Each node wraps a java.io.File
 * and holds a sorted array of child nodes guarded by m_ChildLock. The owning LocalFileSystem
 * creates every node and dispatches change events to each node's listeners. Because the
 * constructor calls refresh, building the root scans the whole readable subtree. Operations that
 * change a file (rename, delete, output streams) require the lock object held in m_Lock, change
 * the disk first, then update the cache, and only then dispatch an event.
 */
package com.alvator.repository.local;

import com.alvator.i18n.Bundle;
import com.alvator.i18n.I18NUtil;
import com.alvator.repository.AbstractFileObject;
import com.alvator.repository.FileAttributeEvent;
import com.alvator.repository.FileChangeListener;
import com.alvator.repository.FileDeletedEvent;
import com.alvator.repository.FileEvent;
import com.alvator.repository.FileRenameEvent;
import com.alvator.repository.IEventDispatcher;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

class LocalFileObject extends AbstractFileObject {
	LocalFileObject(LocalFileSystem fs,LocalFileObject parent,File f) {
		assert fs != null;
		assert f != null;
		m_FileSystem = fs;
		m_EventDispatcher = fs;
		m_Parent = parent;
		m_File = f;
		m_Name = f.getName();
		// Recorded before the scan so a later parent refresh can tell whether this file changed on
		// disk.
		m_LastKnownModified = f.lastModified();
		// Scans children recursively; for a data file listFiles returns null, so m_Children stays
		// null.
		refresh();
	}
	
	/**
	 * Looks in the cached tree first. If that fails for a single name under a folder, it rescans
	 * the disk so files added since the last refresh are found, cached and announced. The held
	 * FileNotFoundException is rethrown only when the disk scan also finds nothing.
	 */
	public FileObject find(String path) throws FileNotFoundException {
		FileObject ret = null;
		FileNotFoundException holdEx = null;
		try {
			ret = super.find(path);
		} catch (FileNotFoundException ex) {
			holdEx = ex;
		}
		// Only a name without '/' gets this disk fallback; a path such as "a/b" relies on
		// super.find alone.
		if (ret == null && m_File.isDirectory() && (path.indexOf('/') == -1)) {
			// check if there are new files which have been added since our
			// last refresh
			File[] children = m_File.listFiles();
			if (children == null)
				children = new File[0];
			for (File child:children) {
				if (path.equals(child.getName())) {
					ret = m_FileSystem.newLocalFileObject(this,child);
					addChild((LocalFileObject)ret);
					if (m_EventDispatcher != null) {
						FileEvent ev = new FileEvent(ret);
						// New data files are dispatched with code 1 and folders with code 2, the
						// same codes that createData and createFolder use.
						if (ret.isData()) {
							m_EventDispatcher.dispatch(ev,
									1,
									m_Listeners);
						} else {
							m_EventDispatcher.dispatch(ev,
									2,
									m_Listeners);
						}
					}
					break;
				}
			}
		}
		if (ret == null && holdEx != null)
			throw holdEx;
		return ret;
	}
	
	public String getName() {
		if (m_Parent == null)
			return(m_FileSystem.getName());
		else return(m_Name);
	}

	/**
	 * Renames within the same parent folder. The cache is touched only after renameTo succeeds, so
	 * a failure leaves the node unchanged and throws.
	 */
	public void					rename(FileLock lock,String name) throws IOException {
		if (lock == null || !lock.isValid() || lock != m_Lock)
			throw new IOException(Bundle.ARCH.getString(
					"LocalFileObject.LOCK_NOT_VALID"));
		
		if (m_Parent == null)
			throw new IOException(Bundle.ARCH.getString(
					"LocalFileObject.CANNOT_MOVE_ROOT"));
		// Read before m_Name and m_File change, so the event can carry both the old and the new
		// path.
		String			oldPath = getPath();
		File			newFile = new File(m_File.getParentFile(),name);
		if (m_File.renameTo(newFile)) {
			File		oldFile = m_File;
			m_File = newFile;
			m_Name = name;
			m_LastKnownModified = m_File.lastModified();
			String			newPath = getPath();
			// This node's name changed, so the parent's array is sorted again.
			m_Parent.sortChildren();
			// deal with any affected children
			if (isFolder()) {
				String		oldFileName = oldFile.getAbsolutePath();
				String		newFileName = newFile.getAbsolutePath();
				synchronized(m_ChildLock) {
					for (int i = 0; i < m_Children.length; i++) {
						m_Children[i].parentRenamed(oldFileName,newFileName);
					}
				}
			}
			if (m_EventDispatcher != null) {
				FileRenameEvent		ev =
					new FileRenameEvent(this,oldPath,newPath);
				m_EventDispatcher.dispatch(ev,
						5,m_Listeners);
			}
		} else
			throw new IOException(Bundle.ARCH.getString(
					"LocalFileObject.RENAME_FAILED"));
	}

	public FileSystem	getFileSystem() {
		return(m_FileSystem);
	}
	
	public FileObject	getParent() {
		return(m_Parent);
	}

	public boolean		isFolder() {
		return(m_File.isDirectory());
	}

	public boolean		isData() {
		return(m_File.isFile());
	}

	public long			lastModified() {
		return(m_File.lastModified());
	}

	File				getLocalFile() {
		return(m_File);
	}
	
	/**
	 * Moves the file to its .bak name instead of erasing it.
	 */
	public void			delete(FileLock lock) throws IOException {
		if (lock == null || !lock.isValid() || lock != m_Lock)
			throw new IOException(Bundle.ARCH.getString(
					"LocalFileObject.LOCK_NOT_VALID"));
		if (m_Parent == null)
			throw new IOException(Bundle.ARCH.getString(
					"LocalFileObject.CANNOT_DELETE_ROOT"));
		ensureDeletable();
		// Example for a non-empty f.txt when f.txt.bak already exists: the old backup is renamed
		// to f.txt.sos, f.txt becomes f.txt.bak, and f.txt.sos is deleted.
		File backup = SafeOutputStream.getBackup(m_File);
		File dummy = SafeOutputStream.getDummy(m_File);
		boolean ok = true;
		if (backup.exists())
			ok = backup.renameTo(dummy);
		if (ok)
			ok = m_File.renameTo(backup);
		// A failed rename is an error only while the file is still on disk; if it has already
		// vanished, the cache is cleaned up anyway.
		if (ok)
			dummy.delete();
		else if (m_File.exists())
			throw new IOException(Bundle.ARCH.getString(
					"LocalFileObject.RENAME_FAILED"));
		// The dispatcher is cleared first so this node raises no further events. The saved
		// reference still sends the delete event, with the node's index in the parent's sorted
		// array; no event is sent when the index is -1.
		IEventDispatcher ed = m_EventDispatcher;
		m_EventDispatcher = null;
		int idx = m_Parent.removeChild(this);
		if (ed != null && idx >= 0) {
			FileDeletedEvent ev = new FileDeletedEvent(this,m_Parent,idx);
			ed.dispatch(ev,4,m_Listeners);
		}
	}

	/**
	 * Attributes live only in memory and are created lazily. The event carries the previous value,
	 * which is null on the first set.
	 */
	public void			setAttribute(String name,Object attribute) {
		if (m_Attributes == null)
			m_Attributes = new HashMap<String,Object>();
		Object			old = m_Attributes.get(name);
		m_Attributes.put(name,attribute);
		if (m_EventDispatcher != null) {
			FileAttributeEvent	ev =
				new FileAttributeEvent(this,name,old,attribute);
			m_EventDispatcher.dispatch(ev,
					6,m_Listeners);
		}
	}

	public Object		getAttribute(String name) {
		// "File-Length" is read from disk on each call and is never stored, so getAttributes does
		// not include it.
		if ("File-Length".equals(name))
			return(m_File.length());
		if (m_Attributes == null)
			return(null);
		else return(m_Attributes.get(name));
	}

	public Map<String,Object>	getAttributes() {
		if (m_Attributes == null)
			return(Collections.emptyMap());
		else return(Collections.unmodifiableMap(m_Attributes));
	}

	/**
	 * The list is created lazily, and adding the same listener twice registers it twice.
	 * m_Listeners may be null when it is passed to dispatch.
	 */
	public void				addFileChangeListener(FileChangeListener fcl) {
		if (m_Listeners == null)
			m_Listeners = new ArrayList<FileChangeListener>();
		m_Listeners.add(fcl);
	}
	
	public void				removeFileChangeListener(FileChangeListener fcl) {
		if (m_Listeners != null)
			m_Listeners.remove(fcl);
	}

	public InputStream	getInputStream() throws FileNotFoundException {
		if (isFolder()) {
			String msg = I18NUtil.getString(Bundle.ARCH,
					"LocalFileObject.FOLDER_HAS_NO_INPUT_STREAM",getPath());
			throw new FileNotFoundException(msg);
		}
		return(new FileInputStream(m_File));
	}
	
	public OutputStream	getOutputStream(FileLock lock,boolean append)
													throws IOException {
		if (lock == null || !lock.isValid() || lock != m_Lock)
			throw new IOException(Bundle.ARCH.getString(
					"LocalFileObject.LOCK_NOT_VALID"));
		
		if (isFolder()) {
			String msg = I18NUtil.getString(Bundle.ARCH,
					"LocalFileObject.FOLDER_HAS_NO_INPUT_STREAM",getPath());
			throw new FileNotFoundException(msg);
		}
		// Append writes straight into the file. Otherwise an Outputter writes to a side file and
		// swaps it in on close.
		if (append)
			return(new Appender(m_File));
		else return(new Outputter(m_File));
	}

	public FileObject[]	getChildren() {
		synchronized(m_ChildLock) {
			// Returns the internal array itself; callers must not modify it.
			if (m_Children == null)
				return(NO_CHILDREN);
			else return(m_Children);
		}
	}

	public FileObject createFolder(String name) throws IOException {
		if (isData()) {
			throw new UnsupportedOperationException(Bundle.ARCH.getString(
					"LocalFileObject.NOT_A_FOLDER"));
		}
		if (!canWrite()) {
			throw new IOException(Bundle.ARCH.getString(
					"LocalFileObject.FOLDER_CANNOT_BE_WRITTEN"));
		}
		File folder = new File(m_File,name);
		if (folder.exists())
			throw new IOException(Bundle.ARCH.getString(
					"LocalFileObject.FOLDER_ALREADY_EXISTS"));
		// mkdirs may create missing intermediate folders, but only the one File built from name is
		// cached as a child.
		if (!folder.mkdirs())
			throw new IOException(Bundle.ARCH.getString(
					"LocalFileObject.FOLDER_NAME_OR_ACCESS_RIGHTS_ERROR"));
		LocalFileObject		fo = m_FileSystem.newLocalFileObject(this, folder);
		addChild(fo);
		if (m_EventDispatcher != null) {
			FileEvent ev = new FileEvent(fo);
			m_EventDispatcher.dispatch(ev,
					2, m_Listeners);
		}
		return(fo);
	}

	public FileObject createData(String name) throws IOException {
		if (isData())
			throw new UnsupportedOperationException(Bundle.ARCH.getString(
					"LocalFileObject.NOT_A_FOLDER"));
		if (!canWrite()) {
			throw new IOException(Bundle.ARCH.getString(
					"LocalFileObject.FILE_CANNOT_BE_WRITTEN"));
		}
		File file = new File(m_File,name);
		if (file.exists())
			throw new IOException(I18NUtil.getString(Bundle.ARCH,
					"LocalFileObject.FILE_ALREADY_EXISTS",
					file.getAbsolutePath()));
		if (!file.createNewFile())
			throw new IOException(Bundle.ARCH.getString(
					"LocalFileObject.FILE_NAME_OR_ACCESS_RIGHTS_ERROR"));
		LocalFileObject		fo = m_FileSystem.newLocalFileObject(this,file);
		addChild(fo);
		if (m_EventDispatcher != null) {
			FileEvent ev = new FileEvent(fo);
			m_EventDispatcher.dispatch(ev,
					1,m_Listeners);
		}
		return(fo);
	}

	/**
	 * A file not yet on disk counts as writable. An existing data file also needs a writable
	 * parent, because writes and delete create and rename files beside it. A SecurityException
	 * counts as not writable.
	 */
	public boolean		canWrite() {
		try {
			if (!m_File.exists())
				return(true);
			else if (isData() && m_Parent != null) {
				if (m_Parent.canWrite() == false)
					return(false);
			}
			return(m_File.canWrite());
		} catch (SecurityException ex) {
			return(false);
		}
	}

	public boolean		canRead() {
		try {
			return(m_File.canRead());
		} catch (SecurityException ex) {
			return(false);
		}
	}

	public boolean		isHidden() {
		return(m_File.isHidden());
	}

	/**
	 * Rebuilds the child array from disk while reusing nodes. A folder, or a file whose timestamp
	 * matches m_LastKnownModified, keeps its node with its listeners and attributes. A changed
	 * file gets a fresh node, entries gone from disk are dropped, and unreadable entries are
	 * skipped.
	 */
	public void			refresh() {
		Map<File,LocalFileObject> oldChildren = Collections.emptyMap();
		synchronized(m_ChildLock) {
			if (m_Children != null) {
				oldChildren = new HashMap<File,LocalFileObject>();
				for (int i = 0; i < m_Children.length; i++) {
					oldChildren.put(m_Children[i].m_File,m_Children[i]);
				}
			}
		}
		// The old children are snapshotted under the lock, but the disk scan runs outside it.
		File[] files = m_File.listFiles();
		// When listFiles returns null, as for a data file, the existing children are kept.
		if (files != null) {
			List<FileObject> children = new ArrayList<FileObject>(files.length);
			for (int i = 0; i < files.length; i++) {
				LocalFileObject old = oldChildren.get(files[i]);
				if (old != null) {
					LocalFileObject fo = null;
					if (files[i].isDirectory() || old.m_LastKnownModified == files[i].lastModified()) {
						old.refresh();
						fo = old;
					} else
						fo = m_FileSystem.newLocalFileObject(this, files[i]);
					if (fo.canRead())
						children.add(fo);
					oldChildren.remove(files[i]);
				} else {
					LocalFileObject fo = m_FileSystem.newLocalFileObject(this, files[i]);
					if (fo.canRead())
						children.add(fo);
				}
			}
			synchronized(m_ChildLock) {
				m_Children = new LocalFileObject[children.size()];
				children.toArray(m_Children);
				Arrays.sort(m_Children);
			}
		}
	}

	/**
	 * Walks down from this node toward f's parent folder. Once it gets there, f is created only if
	 * it is not already cached. If no child lies on f's path, nothing happens.
	 */
	public void			refresh(File f) throws IOException {
		if (m_File.equals(f.getParentFile())) {
			FileObject fo = getChild(f);
			if (fo == null) {
				if (f.isFile())
					createData(f.getName());
				else if (f.isDirectory())
					createFolder(f.getName());
			} 
		} else {
			LocalFileObject fo = getNextChild(f);
			if (fo != null)
				fo.refresh(f);
		}
	}
	
	/**
	 * Deletes the entries that CompactableFilter matches, drops their nodes only if they are
	 * really gone from disk, then repeats in every child.
	 */
	public void			compact() {
		if (isFolder()) {
			File[] files = m_File.listFiles(new CompactableFilter());
			for (int i = 0; i < files.length; i++) {
				delete(files[i]);
				LocalFileObject child = getChild(files[i]);
				if (child != null && !files[i].exists())
					removeChild(child);
			}
			synchronized(m_ChildLock) {
				for (int i = 0; i < m_Children.length; i++) {
					m_Children[i].compact();
				}
			}
		}
	}

	private static void	delete(File f) {
		if (f == null)
			return;
		// Contents go first because a folder must be empty before File.delete can remove it. A
		// failure is logged and does not stop the walk.
		if (f.isDirectory()) {
			File[] fs = f.listFiles();
			for (int i = 0; i < fs.length; i++)
				delete(fs[i]);
		}
		try {
			f.delete();
		} catch (Throwable t) {
			String msg = "Can't compact " + f.getAbsolutePath();
			Logger.getLogger(LocalFileObject.class).warn(msg);
		}
	}

	private LocalFileObject	getChild(File f) {
		synchronized(m_ChildLock) {
			for (int i = 0; i < m_Children.length; i++) {
				if (m_Children[i].m_File.equals(f)) {
					return(m_Children[i]);
				}
			}
			return(null);
		}
	}
	
	private LocalFileObject	getNextChild(File f) {
		synchronized(m_ChildLock) {
			for (int i = 0; i < m_Children.length; i++) {
				if (isParent(m_Children[i].m_File, f)) {
					return(m_Children[i]);
				}
			}
			return(null);
		}
	}
	
	/**
	 * True when parent equals child or is any ancestor of it, found by climbing getParentFile
	 * until null.
	 */
	private boolean		isParent(File parent,File child) {
		if (child == null)
			return(false);
		else if (child.equals(parent))
			return(true);
		else return(isParent(parent,child.getParentFile()));
	}
	
	/**
	 * Copy-on-write: a new array is built, so callers that still hold the array from getChildren
	 * are not affected.
	 */
	private void		addChild(LocalFileObject fo) {
		synchronized(m_ChildLock) {
			LocalFileObject[]	tmp = m_Children;
			if (tmp != null) {
				m_Children = new LocalFileObject[tmp.length+1];
				System.arraycopy(tmp, 0, m_Children, 0, tmp.length);
				m_Children[tmp.length] = fo;
			} else {
				m_Children = new LocalFileObject[1];
				m_Children[0] = fo;
			}
			Arrays.sort(m_Children);
		}
	}

	protected void		sortChildren() {
		synchronized(m_ChildLock) {
			Arrays.sort(m_Children);
		}
	}

	/**
	 * Returns the node's index in the sorted array before removal, or -1 if it is absent, in which
	 * case the array is only rebuilt.
	 */
	protected int		removeChild(LocalFileObject obj) {
		int ret;
		synchronized(m_ChildLock) {
			List<FileObject> list = new ArrayList<FileObject>();
			list.addAll(Arrays.asList(m_Children));
			ret = list.indexOf(obj);
			list.remove(obj);
			m_Children = new LocalFileObject[list.size()];
			list.toArray(m_Children);
			Arrays.sort(m_Children);
		}
		return(ret);
	}

	/**
	 * Swaps the old absolute prefix for the new one in this node's path and its descendants'
	 * paths. A path that does not start with the old prefix throws.
	 */
	protected void		parentRenamed(String oldFileName,String newFileName)
															throws IOException {
		String			myName = m_File.getAbsolutePath();
		if (myName.startsWith(oldFileName)) {
			myName = newFileName + myName.substring(oldFileName.length());
			m_File = new File(myName);
			if (isFolder()) {
				synchronized(m_ChildLock) {
					for (int i = 0; i < m_Children.length; i++) {
						m_Children[i].parentRenamed(oldFileName,newFileName);
					}
				}
			}
		} else
			throw new IOException(Bundle.ARCH.getString(
					"LocalFileObject.CANNOT_UPDATE_CHILDREN"));
	}
	
	/**
	 * Compared with the disk timestamp in the parent's refresh; it is updated after writes and
	 * renames so the node survives the next refresh.
	 */
	protected long					m_LastKnownModified;
	private LocalFileObject			m_Parent;
	private File					m_File;
	protected LocalFileObject[]		m_Children;
	private String					m_Name;
	private Map<String,Object>		m_Attributes;
	final LocalFileSystem			m_FileSystem;
	/**
	 * Set to null once the node is deleted, which stops further events.
	 */
	IEventDispatcher				m_EventDispatcher;
	List<FileChangeListener>		m_Listeners;
	private final String			m_ChildLock = "ChildLock";
	
	private class Appender extends OutputStream {
		public Appender(File f) throws FileNotFoundException {
			m_Out = new FileOutputStream(f,true);
		}
		
		public void					write(byte[] b) throws IOException {
			m_Out.write(b);
		}
		
		public void					write(int b) throws IOException {
			m_Out.write(b);
		}
		
		/**
		 * The timestamp is updated after closing so the next refresh keeps this node. The write is
		 * then announced with code 3.
		 */
		public void					close() throws IOException {
			m_Out.close();
			m_LastKnownModified = m_File.lastModified();
			if (m_EventDispatcher != null) {
				FileEvent				ev = new FileEvent(LocalFileObject.this);
				m_EventDispatcher.dispatch(ev,3,
						m_Listeners);
			}
		}
		
		private OutputStream		m_Out;
	}
	
	private class Outputter extends SafeOutputStream {
		public Outputter(File f) throws FileNotFoundException {
			super(f);
		}
	
		public void					close() throws IOException {
			super.close();
			m_LastKnownModified = m_File.lastModified();
			// No event is sent if any write failed, since the target file was then left unchanged.
			if (!m_HasError && m_EventDispatcher != null) {
				FileEvent				ev = new FileEvent(LocalFileObject.this);
				m_EventDispatcher.dispatch(ev,3,
						m_Listeners);
			}
		}
	}
}
