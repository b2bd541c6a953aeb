/*
 * Builds the whole node tree for a local jar in its constructor and acts as its top node, which is
 * always a folder. The jar is opened once and every entry is walked into nodes. A non-empty
 * manifest Display-Name then becomes the file system's name, and the jar is closed in finally even
 * if building fails.
 */
package com.alvator.repository.jar;

import com.alvator.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public
class JarFileRoot
extends JarFileObject
{
  public
  JarFileRoot(JarFileSystem fs, File jarFile)
  throws IOException
  {
    super (fs, null, jarFile.getName());
    JarFile jar = new JarFile(jarFile);
    try {
    buildTree(jar);
    Manifest mf = jar.getManifest();
    if (mf != null) {
      Attributes attrs = mf.getMainAttributes();
      String value = attrs.getValue("Display-Name");
      if (StringUtil.notEmpty(value)) {
        fs.setName(value);
      }
    }
    } finally {
      jar.close();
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

 protected void
  buildTree(JarFile jarFile)
  {
    Enumeration e = jarFile.entries();
    while (e.hasMoreElements()) {
      JarEntry entry = (JarEntry)e.nextElement();
      String name = entry.getName();

      // For an entry such as a/b/c.txt, each piece of the name cut at '/' is walked from the root,
      // creating missing folders on the way. The last node reached receives the entry's data.
      String[] names = StringUtil.arrayOfSubstrings(name, '/');

      JarFileObject parent = this;

      for (int i = 0; i < names.length; i++) {
        parent = build(parent, names[i]);
      }
      parent.setJarEntry(entry);
    }
  }

  protected JarFileObject
  build(JarFileObject parent, String name)
  {
    return parent.buildChild(name);
  }
}
