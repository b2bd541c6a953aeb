/*
 * Models one node of a read-only tree built from a jar read through a URL. JarURLFileRoot creates
 * nodes through buildChild while streaming entries, and setJarEntry fills in path, time and folder
 * flag for nodes with an entry of their own. Mutating operations throw IOException, and attributes
 * and listeners are held in memory only. Content is fetched by passing the stored entry path to
 * JarURLFileSystem, which reads the URL again for each request.
 */
package com.alvator.repository.jarurl;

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
class JarURLFileObject
extends AbstractFileObject
{
  public
  JarURLFileObject(JarURLFileSystem fs, JarURLFileObject parent, String name)
  {
    m_FileSystem = fs;
    m_Parent = parent;
    m_Name = name;
  }

  public String
  getName()
  {
    // Only the root lacks a parent, so it reports the file system's name instead of its own.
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
    // The value stays on this node only. The event carries the old value, null on first set, plus
    // the new one, and is dispatched with this node's listener list, which may be null.
    if (m_FileSystem != null) {
      FileAttributeEvent ev = new FileAttributeEvent(this, name, old, attribute);
      m_FileSystem.dispatch(ev, 6, m_Listeners);
    }
  }

  public Object
  getAttribute(String name)
  {
    // No attribute is computed here, so only values stored through setAttribute are returned.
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
        // Any failure, including an entry name missing from the stream, is rethrown as
        // FileNotFoundException with the original message.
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
      return new JarURLFileObject[0];
    }
    // The children come out in ascending name order because the map is a TreeMap.
    JarURLFileObject[] children = new JarURLFileObject[m_Children.size()];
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

  public JarURLFileObject
  buildChild(String name)
  {
    if (m_Children == null) {
      m_Children = new TreeMap<String, FileObject>();
    }
    // Reusing an existing child keeps one node per name, so deeper entries that share a folder
    // attach to the same subtree.
    JarURLFileObject child = (JarURLFileObject)m_Children.get(name);
    if (child != null) {
      return child;
    }

    child = new JarURLFileObject(m_FileSystem, this, name);
    m_Children.put(name, child);

    return child;
  }

  public void
  setJarEntry(JarEntry entry)
  {
    // The full entry name is kept because the file system compares it with each streamed entry's
    // name.
    m_Path = entry.getName();
    m_LastModified = entry.getTime();
    m_IsFolder = entry.isDirectory();
  }

  protected int
  indexOfChild(JarURLFileObject obj)
  {
    if (m_Children != null) {
      List<FileObject> children = new ArrayList<FileObject>();
      children.addAll(m_Children.values());
      return children.indexOf(obj);
    }
    return -1;
  }

/*============================================
 * Protected fields
 *============================================*/
  protected JarURLFileSystem m_FileSystem;
  protected JarURLFileObject m_Parent;
  protected Map<String, FileObject> m_Children;
  /**
   * True by default, so nodes created only as steps in a path behave as folders unless an entry of
   * their own says otherwise.
   */
  protected boolean m_IsFolder = true;
  protected String m_Name;
  protected String m_Path;
  protected Map<String, Object> m_Attributes;
  protected List<FileChangeListener>  m_Listeners;
  protected long m_LastModified;
}
