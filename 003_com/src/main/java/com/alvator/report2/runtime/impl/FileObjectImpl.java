/*
 * In-memory node of a report file tree, holding a name, a data-or-folder flag, a modification
 * time, a parent and an optional child list. The builder creates nodes top-down and links them
 * with addChild. The file system constructor then pushes itself down the tree with setFileSystem,
 * so getFileSystem returns null until then. getPath walks parent links up to the root.
 */
package com.alvator.report2.runtime.impl;

import com.alvator.report2.runtime.IFileObject;
import com.alvator.report2.runtime.IFileSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileObjectImpl implements IFileObject
{
  public static final IFileObject[] NO_CHILDREN = new IFileObject[0];
  
  public FileObjectImpl(IFileObject parent, String name, boolean data, long lastModified)
  {
    m_Parent = parent;
    m_Name = name;
    m_IsData = data;
    m_LastModified = lastModified;
  }

  public String toString()
  {
    return m_Name;
  } 
    
  public String getName()
  {
    return m_Name;
  }
  
  /**
   * Returns the text after the last dot, or an empty string when there is no dot: "a.b.rml" gives
   * "rml" and "rml." gives "".
   */
  public String getExtension()
  {
    int idx = m_Name.lastIndexOf(".");
    if (idx >= 0) return m_Name.substring(idx+1);
    return "";
  }
  
  /**
   * Builds the path upward. Each step prepends the node's name and then a slash, and the root
   * contributes its file system's display name instead of its own name. For file system X, folder
   * f and file r.rml this yields "/X/f/r.rml". The root's file system must already be set.
   */
  public String getPath()
  {
  	StringBuffer sb = new StringBuffer();
  	IFileObject fo = this;
  	while (fo != null) {
  		if (fo.getParent() == null) {
  			sb.insert(0, fo.getFileSystem().getDisplayName());
      } else {
      	sb.insert(0, fo.getName());
      }
      sb.insert(0, '/');
      fo = fo.getParent();
  	}
  	
    return sb.toString();
  }
  
  public IFileSystem getFileSystem()
  {
    return m_FileSystem;
  }
  
  public IFileObject getParent()
  {
    return m_Parent;
  }
  
  /**
   * Linear scan of the children; the first name match wins, and null is returned when nothing
   * matches.
   */
  public IFileObject getChild(String name)
  {
    if (name == null) return null;
    if (m_Children != null) {
      for (Iterator<FileObjectImpl> i = m_Children.iterator(); i.hasNext(); ) {
        FileObjectImpl fo = i.next();
        if (name.equals(fo.getName())) return fo;
      }
    }
    return null;
  }
  
  public boolean isFolder()
  {
    return !m_IsData;
  }
  
  public boolean isData()
  {
    return m_IsData;
  }
  
  public long lastModified()
  {
    return m_LastModified;
  }
  
  /**
   * Returns a fresh array, so callers cannot change the child list; an absent or empty list gives
   * the shared empty array.
   */
  public IFileObject[] getChildren()
  {
    if (m_Children != null && !m_Children.isEmpty()) {
      IFileObject[] ret = new IFileObject[m_Children.size()];
      m_Children.toArray(ret);
      return ret;
    }
    return NO_CHILDREN;
  }

  void setFileSystem(IFileSystem fs)
  {
    m_FileSystem = fs;
    if (m_Children != null) {
      for (Iterator<FileObjectImpl> i = m_Children.iterator(); i.hasNext(); ) {
        i.next().setFileSystem(fs);
      }
    }
  }

  void addChild(FileObjectImpl fo)
  {
    if (m_Children == null) m_Children = new ArrayList<FileObjectImpl>();
    m_Children.add(fo);
  }
  
  private IFileSystem m_FileSystem;
  private IFileObject m_Parent;
  private String m_Name;
  private boolean m_IsData;
  private List<FileObjectImpl> m_Children;
  private long m_LastModified;
}
