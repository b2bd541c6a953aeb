/*
 * Exposes one local jar file as a read-only file system whose tree is a JarFileRoot. Setting the
 * file, a memento or a configuration rebuilds the root and dispatches a FileEvent for it with code
 * 3. JarFileObject nodes call back into getLength and getInputStream, which reopen the jar on
 * every call.
 */
package com.alvator.repository.jar;

import com.alvator.repository.AbstractFileSystem;
import com.alvator.repository.FileEvent;
import com.alvator.util.FileUtil;
import com.alvator.util.StringMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public
class JarFileSystem
extends AbstractFileSystem
{
  public
  JarFileSystem()
  {
    super();
  }

  public
  JarFileSystem(File jarFile)
  throws IOException
  {
    super();
    setFile(jarFile);
  }

  public void
  setFile(File jarFile)
  throws IOException
  {
    // Setting the same file again does nothing, so there is no rebuild and no event. The first
    // call always builds because m_JarFile starts null.
    if (!jarFile.equals(m_JarFile)) {
      m_JarFile = jarFile;
      m_Root = new JarFileRoot(this, m_JarFile);

      // JarFileSystem is read only
      FileEvent ev = new FileEvent(m_Root);
      m_FCLSupport.dispatchEvent(ev, 3);
    }
  }

  public void
  setFile(File jarFile, String displayName)
  throws IOException
  {
    if (!jarFile.equals(m_JarFile)) {
      m_JarFile = jarFile;
      m_Root = new JarFileRoot(this, m_JarFile);
    }
    // The name is assigned after the root is built, so it replaces any Display-Name from the
    // manifest, even with null. The event fires even when the file did not change.
    m_DisplayName = displayName;
    FileEvent ev = new FileEvent(m_Root);
    m_FCLSupport.dispatchEvent(ev, 3);
  }

  public File
  getFile()
  {
    return m_JarFile;
  }

  public String
  getMemento()
  {
    StringMap map = new StringMap();
    map.put("display", m_DisplayName);
    map.put("root", m_JarFile.getAbsolutePath());
    return map.asString();
  }

  public void
  setMemento(String s)
  {
    try {
      // Any text with a newline is read as a display name before the first newline and a path
      // after it: for Tools, a newline, then /opt/tools.jar, the name is Tools. A leading newline
      // gives a null name.
      int idx = s.indexOf("\n");
      if (idx >= 0) {
        String displayName = (idx == 0) ? null : s.substring(0, idx); 
        setFile(new File(s.substring(idx+1)), displayName);
      } else {
        StringMap map = new StringMap(s);
        setFile(new File(map.get("root")), map.get("display"));
      }
    } catch (IOException ex) {
      throw new RuntimeException("setMemento failed: "+ex, ex);
    }
  }

  public String
  getName()
  {
    if (m_DisplayName == null) {
      if (m_JarFile == null) {
        return "<Error>";
      }
      // Without a display name, the file name loses its last extension, so tools.jar gives tools.
      // A name like .hidden stays whole because its dot is at index 0.
      String name = m_JarFile.getName();
      int idx = name.lastIndexOf('.');
      if (idx > 0) {
        name = name.substring(0, idx);
      }
      return name;
    }
    return m_DisplayName;
  }

  public void
  setName(String name)
  {
    m_DisplayName = name;
  }

  public String
  getConfiguration()
  {
    return m_JarFile.getAbsolutePath();
  }

  public void
  setConfiguration(String name)
  throws IOException
  {
    setFile(new File(name), m_DisplayName);
  }

  public String
  getType()
  {
    return TYPE;
  }

  public boolean
  isReadOnly()
  {
    return true;
  }

  public void
  refresh()
  {
    try {
      m_Root = new JarFileRoot(this, m_JarFile);
      // JarFileSystem is read only
      FileEvent ev = new FileEvent(m_Root);
      m_FCLSupport.dispatchEvent(ev, 3);
    } catch (IOException ex) {
      throw new RuntimeException("Error refreshing "+m_JarFile.getName()+" : "+ex);
    }
  }

  public void
  dispose()
  {
    super.dispose();
  }

/*============================================
 * Protected methods
 *============================================*/
  protected long
  getLength(String path)
  throws IOException
  {
    if (path == null) {
      throw new IOException("No jar entry for this node");
    }
    JarFile jf = new JarFile(m_JarFile);
    try {
      JarEntry je = jf.getJarEntry(path);
      return je.getSize();
    } finally {
      jf.close();
    }
  }

  protected InputStream
  getInputStream(String path)
  throws IOException
  { 
    JarFile jf = new JarFile(m_JarFile);
    try {
      JarEntry je = jf.getJarEntry(path);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      FileUtil.copyStream(jf.getInputStream(je), baos);
      // The entry is copied fully into memory so the jar can be closed before returning, and the
      // caller's stream does not depend on the open file.
      return new ByteArrayInputStream(baos.toByteArray());
    } finally {
      jf.close();
    }
  }

/*============================================
 * Protected fields
 *============================================*/
  protected File m_JarFile;
  protected String m_DisplayName;

  public static final String TYPE = "jar";
}
