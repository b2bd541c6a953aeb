/*
 * Exposes a jar reachable by URL as a read-only file system with a JarURLFileRoot tree. Every
 * structural change rebuilds the root by reading the whole URL. Each content request reads the URL
 * again, scanning entries from the start. No file events are dispatched in this class.
 */
package com.alvator.repository.jarurl;

import com.alvator.repository.AbstractFileSystem;
import com.alvator.util.FileUtil;
import com.alvator.util.StringMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public
class JarURLFileSystem
extends AbstractFileSystem
{
  public
  JarURLFileSystem()
  {
    super();
  }

  public
  JarURLFileSystem(URL jarURL)
  throws IOException
  {
    super();
    setURL(jarURL);
  }

  public void
  setURL(URL jarURL)
  throws IOException
  {
    // Each call rebuilds the tree by reading the URL, even when the URL is unchanged.
    m_JarURL = jarURL;
    m_Root = new JarURLFileRoot(this, m_JarURL);
  }

  public URL
  getURL()
  {
    return m_JarURL;
  }

  public String
  getMemento()
  {
    StringMap map = new StringMap();
    map.put("display", m_DisplayName);
    map.put("root", m_JarURL.toExternalForm());
    return map.asString();
  }

  public void
  setMemento(String s)
  {
    try {
      StringMap map = new StringMap(s);
      // The name is set before the root is built, so a non-empty manifest Display-Name overrides
      // it.
      m_DisplayName = map.get("display");
      setURL(new URL(map.get("root")));
    } catch (IOException ex) {
      throw new RuntimeException("setMemento failed: "+ex, ex);
    }
  }

  public String
  getName()
  {
    if (m_DisplayName == null) {
      if (m_JarURL == null) {
        return "<Error>";
      }
      // URL.getFile keeps the path, so /libs/tools.jar gives /libs/tools.
      String name = m_JarURL.getFile();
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
    return m_JarURL.toExternalForm();
  }

  public void
  setConfiguration(String name)
  throws IOException
  {
    // Only the URL changes here; the current display name is kept, though a manifest Display-Name
    // can still replace it.
    setURL(new URL(name));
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
      m_Root = new JarURLFileRoot(this, m_JarURL);
    } catch (IOException ex) {
      throw new RuntimeException("Error refreshing "+m_JarURL.toExternalForm()+" : "+ex);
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
  protected InputStream
  getInputStream(String path)
  throws IOException
  { 
    JarInputStream in = openJar(m_JarURL);
    try {
      JarEntry entry = in.getNextJarEntry();
      while (entry != null) {
        // Entry names are compared with the full path stored on the node. Reading the
        // JarInputStream at this point yields only the current entry's bytes, which are copied
        // into memory before the stream is closed.
        if (path.equals(entry.getName())) {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          FileUtil.copyStream(in, baos);
          byte[] bytes = baos.toByteArray();
          return new ByteArrayInputStream(bytes);
        }
        entry = in.getNextJarEntry();
      }
    } finally {
      in.close();
    }
    // Reached only when the stream ends without a matching entry.
    throw new IOException("Path: "+path+" not found");
  }

/*============================================
 * Protected fields
 *============================================*/
  /**
   * Opens the jar at url; the URL's stream is closed again when it isn't a jar.
   */
  static JarInputStream
  openJar(URL url)
  throws IOException
  {
    // The caller owns the returned stream and must close it, as both callers here do in finally.
    InputStream raw = url.openStream();
    try {
      return new JarInputStream(raw);
    } catch (IOException ex) {
      raw.close();
      throw ex;
    }
  }

  protected URL m_JarURL;
  protected String m_DisplayName;

  public static final String TYPE = "jar-url";
}
