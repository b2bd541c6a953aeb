/*
 * Turns a type and a path into a repository FileSystem. A null or "file" type gives a
 * LocalFileSystem, "jar" or "zip" gives a JarFileSystem, and any other type gives null. The path
 * must exist, or getFileSystem throws FileNotFoundException.
 */
package com.alvator.ensemble.ant;

import com.alvator.repository.jar.JarFileSystem;
import com.alvator.repository.local.LocalFileSystem;
import com.alvator.v2.repository.FileSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileSystemElement {

  private String m_Type;
  private String m_Path;
  
  public void setType(String type) {
    m_Type = type;
  }
  
  /**
   * Both / and \ become File.separatorChar, so a path written with either slash resolves on the
   * current platform.
   */
  public void setPath(String path) {
    m_Path = path.replace('/', File.separatorChar);
    m_Path = m_Path.replace('\\', File.separatorChar);
  }
  
  public FileSystem getFileSystem() throws IOException {
    FileSystem fs = null;
    
    if ((m_Type == null) || m_Type.equals("file")) {
      File f = new File(m_Path);
      
      if (!f.exists())
        throw new FileNotFoundException(m_Path);
      
      fs = new LocalFileSystem(f);
    }
    else if (m_Type.equals("jar") || m_Type.equals("zip")) {
      File f = new File(m_Path);
      
      if (!f.exists())
        throw new FileNotFoundException(m_Path);
      
      fs = new JarFileSystem(f);
    }
    
    return fs;
  }
  
}
