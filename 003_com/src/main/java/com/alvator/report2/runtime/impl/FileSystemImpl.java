/*
 * Holds a file system name, its root node and a read-only flag; the constructor links every node
 * in the tree back to this instance.
 */
package com.alvator.report2.runtime.impl;

import com.alvator.report2.runtime.IFileObject;
import com.alvator.report2.runtime.IFileSystem;

public class FileSystemImpl implements IFileSystem
{
  public FileSystemImpl(String name, FileObjectImpl root, boolean readOnly)
  {
    m_Name = name;
    m_Root = root;
    m_ReadOnly = readOnly;
    // Must run after the tree is fully built, because setFileSystem reaches only the children
    // present at this point.
    root.setFileSystem(this);
  }
  
  public String toString()
  {
    return m_Name;
  }
  
  public String getDisplayName()
  {
    return m_Name;
  }
  
  public IFileObject getRoot()
  {
    return m_Root;
  }
  
  public boolean isReadOnly()
  {
    return m_ReadOnly;
  }
  
  private String m_Name;
  private IFileObject m_Root;
  private boolean m_ReadOnly;
}
