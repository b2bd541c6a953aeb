/*
 * Models one node of a read-only tree built from a local jar. JarFileRoot creates nodes through
 * buildChild while walking entries, and setJarEntry fills in path, time and folder flag for nodes
 * that have an entry of their own. Every mutating operation throws IOException, and attributes and
 * listeners are kept in memory on the node. Content and length are fetched on demand by passing
 * the stored entry path to JarFileSystem, which reopens the jar for each call.
 */
package com.alvator.repository.jar;

import com.alvator.repository.AbstractFileObject;
import com.alvator.repository.FileAttributeEvent;
import com.alvator.repository.FileChangeListener;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;

public
class JarFileObject
extends AbstractFileObject
{
  public
  JarFileObject(JarFileSystem fs, JarFileObject parent, String name)
  {
    m_FileSystem = fs;
    m_Parent = parent;
    m_Name = name;
  }

  public String
  getName()
  {
    // Only the root has no parent, so the top of the tree shows the file system's display name
    // instead of the name given at construction.
    if (m_Parent == null) {
      return m_FileSystem.getName();
    }
    return m_Name;
  }

  public void
  rename(FileLock lock, String name)
  throws IOException
  {
    throw new IOException("JarFile is ReadOnly");
  }

  public FileSystem
  getFileSystem()
  {
    return m_FileSystem;
  }

  public FileObject
  getParent()
  {
    return m_Parent;
  }

  public boolean
  isFolder()
  {
    return m_IsFolder;
  }

  public boolean
  isData()
  {
    return !m_IsFolder;
  }

  public long
  lastModified()
  {
    return m_LastModified;
  }

  public void
  delete(FileLock lock)
  throws IOException
  {
    throw new IOException("JarFile is ReadOnly");
  }

  public void
  setAttribute(String name, Object attribute)
  {
    if (m_Attributes == null) {
      m_Attributes = new HashMap<String, Object>();
    }
    Object old = m_Attributes.get(name);
    m_Attributes.put(name, attribute);

    // The attribute is held only on this node and is never written to the jar. The event carries
    // the old value, null on first set, and the new one, and goes to the file system with this
    // node's listener list, which may still be null.
    if (m_FileSystem != null) {
      FileAttributeEvent ev = new FileAttributeEvent(this, name, old, attribute);
      m_FileSystem.dispatch(ev, 6, m_Listeners);
    }
  }

  public Object
  getAttribute(String name)
  {
    // File-Length is computed, never stored. The jar is reopened to read the entry size, and null
    // is returned when that fails, which includes nodes with no entry of their own because their
    // path is null.
    if ("File-Length".equals(name)) {
      try {
        return m_FileSystem.getLength(m_Path);
      } catch (IOException ex) {
        return null;
      }
    }

    if (m_Attributes == null) {
      return null;
    }
    return m_Attributes.get(name);
  }

  public Map<String, Object>
  getAttributes()
  {
    if (m_Attributes == null) {
      return Collections.emptyMap();
    }
    return Collections.unmodifiableMap(m_Attributes);
  }

  public void
  addFileChangeListener(FileChangeListener fcl)
  {
    if (m_Listeners == null) {
      m_Listeners = new ArrayList<FileChangeListener>();
    }
    m_Listeners.add(fcl);
  }

  public void
  removeFileChangeListener(FileChangeListener fcl)
  {
    if (m_Listeners != null) {
      m_Listeners.remove(fcl);
    }
  }

  public InputStream
  getInputStream()
  throws FileNotFoundException
  {
    if (isFolder()) {
      throw new FileNotFoundException("Folder "+getPath()+" has no input stream"); 
    }

    if (m_FileSystem != null) {
      try {
        return m_FileSystem.getInputStream(m_Path);
      } catch (IOException ex) {
        throw new FileNotFoundException(ex.getMessage());
      }
    }
    return null;
  }

  public OutputStream
  getOutputStream(FileLock lock, boolean append)
  throws IOException
  {
    throw new IOException("JarFile is ReadOnly");
  }

  public FileObject[]
  getChildren()
  {
    if (m_Children == null) {
      return new JarFileObject[0];
    }
    // The values come from a TreeMap, so the children are returned in ascending name order.
    JarFileObject[] children = new JarFileObject[m_Children.size()];
    m_Children.values().toArray(children);
    return children;
  }

  public FileObject
  createFolder(String name)
  throws IOException
  {
    throw new IOException("JarFile is ReadOnly");
  }

  public FileObject
  createData(String name)
  throws IOException
  {
    throw new IOException("JarFile is ReadOnly");
  }

  public boolean
  canWrite()
  {
    return false;
  }

  public boolean
  canRead()
  {
    return true;
  }

  public void
  refresh()
  {
  }

  public JarFileObject
  buildChild(String name)
  {
    if (m_Children == null) {
      m_Children = new TreeMap<String, FileObject>();
    }
    // Looking the name up first keeps one node per name, so a folder reached through several
    // deeper entries reuses the same node and its subtree.
    JarFileObject child = (JarFileObject)m_Children.get(name);
    if (child != null) {
      return child;
    }

    child = new JarFileObject(m_FileSystem, this, name);
    m_Children.put(name, child);

    return child;
  }

  public void
  setJarEntry(JarEntry entry)
  {
    // The full entry name is stored, not just this node's piece, because JarFileSystem looks
    // entries up by that name.
    m_Path = entry.getName();
    m_LastModified = entry.getTime();
    m_IsFolder = entry.isDirectory();
  }

  protected int
  indexOfChild(JarFileObject obj)
  {
    if (m_Children != null) {
      // The position is taken from a copy of the values in name order, so for children b, a and c
      // the node named c is at index 2.
      List<FileObject> children = new ArrayList<FileObject>();
      children.addAll(m_Children.values());
      return children.indexOf(obj);
    }
    return -1;
  }

/*============================================
 * Protected fields
 *============================================*/
  protected JarFileSystem m_FileSystem;
  protected JarFileObject m_Parent;
  protected Map<String, FileObject> m_Children;
  /**
   * Defaults to true so that nodes created only as path steps, with no entry of their own, act as
   * folders unless setJarEntry says otherwise.
   */
  protected boolean m_IsFolder = true;
  protected String m_Name;
  protected String m_Path;
  protected Map<String, Object> m_Attributes;
  protected List<FileChangeListener>  m_Listeners;
  protected long m_LastModified;
}
