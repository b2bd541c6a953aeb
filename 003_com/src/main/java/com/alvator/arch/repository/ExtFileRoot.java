package com.alvator.arch.repository;

import com.alvator.repository.jar.JarFileObject;
import com.alvator.repository.jar.JarFileRoot;
import com.alvator.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Provides the root of an extension file system, leaving out hidden entries.
 */
public class ExtFileRoot extends JarFileRoot {

  /**
   * Create a file root to a file system.
   *
   * @param fs the extension file system
   * @param jarFile the JAR file backing the file system
   * @throws IOException if the JAR cannot be read
   */
  public ExtFileRoot(ExtFileSystem fs, File jarFile) throws IOException {
    super(fs, jarFile);
  }

  @Override
  protected void buildTree(JarFile jarFile) {
    ExtFileSystem fs = (ExtFileSystem) m_FileSystem;
    Enumeration<JarEntry> e = jarFile.entries();
    while (e.hasMoreElements()) {
      JarEntry entry = e.nextElement();
      String name = entry.getName();
      // Names are compared upper-cased, as in ExtFileSystem. Each segment, e.g. "a" then "b.txt"
      // for "a/b.txt", goes to build in turn, and the entry is attached to the last node.
      if (!fs.isHidden(name)) {
        String[] names = StringUtil.arrayOfSubstrings(name, '/');
        JarFileObject parent = this;
        for (int i = 0; i < names.length; i++) {
          parent = build(parent, names[i]);
        }
        parent.setJarEntry(entry);
      }
    }
  }
}
