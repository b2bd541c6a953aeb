package com.alvator.arch.repository;

import com.alvator.repository.jar.JarFileSystem;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Provides a file system implementation based on a JAR file, with support for hidden entries.
 */
public class ExtFileSystem extends JarFileSystem {
  private Set<String> m_Hidden;

  /**
   * Create an extension file system
   */
  public ExtFileSystem() {
    m_Hidden = new HashSet<String>();
    // The match is case-insensitive, so "META-INF/MANIFEST.MF" is hidden as well.
    hide("meta-inf/Manifest.mf");
  }

  @Override
  public void setFile(File jarFile) throws IOException {
    m_JarFile = jarFile;
    // The tree is built here, so hide calls made after setFile do not affect it.
    m_Root = new ExtFileRoot(this, m_JarFile);
  }

  /**
   * Hide a given entry and the folders leading to it
   *
   * @param name - the name or pathname of the file
   */
  public void hide(String name) {
    // Both here and in isHidden, the default locale upper-cases the name. "com/x/A.class" hides
    // "COM/", "COM/X/" and "COM/X/A.CLASS". Prefixes keep the slash to match JAR folder entries.
    String buffer = name.toUpperCase(Locale.getDefault());
    int start = 0;
    for (int idx = buffer.indexOf('/', start); idx >= 0; idx = buffer.indexOf('/', start)) {
      m_Hidden.add(buffer.substring(0, idx + 1));
      start = idx + 1;
    }
    m_Hidden.add(buffer);
  }

  /**
   * Reports if a given name has been marked as hidden
   *
   * @param name - the name of the file being tested
   * @return true if the name has been excluded from display
   */
  public boolean isHidden(String name) {
    return m_Hidden.contains(name.toUpperCase(Locale.getDefault()));
  }
}
