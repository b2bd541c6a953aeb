/*
 * Builds the node tree for a jar fetched from a URL and serves as its top node, which is always a
 * folder. The constructor streams the jar once and creates nodes for each entry in stream order.
 * It then applies a non-empty manifest Display-Name to the file system and closes the stream in
 * finally.
 */
package com.alvator.repository.jarurl;

import com.alvator.util.StringUtil;

import java.io.IOException;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public
class JarURLFileRoot
extends JarURLFileObject
{
  public
  JarURLFileRoot(JarURLFileSystem fs, URL jarURL)
  throws IOException
  {
    // The URL's file part is kept as the node name, but getName below always answers with the file
    // system's name.
    super (fs, null, jarURL.getFile());
    m_JarURL = jarURL;
    JarInputStream in = JarURLFileSystem.openJar(m_JarURL);
    try {
      buildTree(in);
      Manifest mf = in.getManifest();
      if (mf != null) {
        Attributes attrs = mf.getMainAttributes();
        String value = attrs.getValue("Display-Name");
        if (StringUtil.notEmpty(value)) {
          fs.setName(value);
        }
      }
    } finally {
      in.close();
    }
  }

  public String
  getName()
  {
    return m_FileSystem.getName();
  }

  public boolean
  isFolder()
  {
    return true;
  }

  public boolean
  isData()
  {
    return false;
  }

/*===============================================
 * Protected methods
 *===============================================*/
  protected void
  buildTree(JarInputStream in)
  throws IOException
  {
    JarEntry entry = in.getNextJarEntry();
    while (entry != null) {

      String name = entry.getName();
      String[] names = StringUtil.arrayOfSubstrings(name, '/');

      JarURLFileObject parent = this;

      for (int i = 0; i < names.length; i++) {
        parent = build(parent, names[i]);
      }
      parent.setJarEntry(entry);
      // Entries are read strictly in sequence, and the loop ends when getNextJarEntry returns null
      // at the end of the stream.
      entry = in.getNextJarEntry();
    }
  }

  protected JarURLFileObject
  build(JarURLFileObject parent, String name)
  {
    return parent.buildChild(name);
  }
/*===============================================
 * Protected fields
 *===============================================*/
  protected URL m_JarURL;
}
