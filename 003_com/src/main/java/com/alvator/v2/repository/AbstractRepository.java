package com.alvator.v2.repository;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Names take the form "[repository:][/]fsName/rest". The first segment picks the file system by
 * exact name.
 */
public abstract class AbstractRepository implements Repository
{
  @Override
  public FileSystem getFileSystem(String name)
  {
    for (FileSystem fs : getFileSystems())
    {
      if (fs.getName().equals(name))
      {
        return fs;
      }
    }
    return null;
  }

  @Override
  public FileObject getFile(String nameValue)
  {
    String name = nameValue;
    // A null name gives null; the prefix and one leading slash are stripped before lookup.
    if( name == null ) {
      return null;
    }
    name = removePrefix(name);
    int idx = name.indexOf('/');
    if( idx >= 0 ) {
      String fsName = name.substring(0, idx);
      for( FileSystem fs : getFileSystems() ) {
        try {
          String n = fs.getName();
          if( fsName.equals(n) ) {
            String shortName = name.substring(fsName.length() + 1);
            // A FileNotFoundException here is swallowed and later same-named file systems are
            // tried. If none succeeds, the result is null.
            return fs.find(shortName);
          }
        }
        catch(FileNotFoundException e) {}
      }
    } else {
      // With no slash, the whole name is a file system name and its root is returned.
      FileSystem fs = getFileSystem(name);
      if( fs != null ) {
        return fs.getRoot();
      }
    }
    return null;
  }

  @Override
  public FileObject createFolder(String nameValue) throws IOException {
    String name = removePrefix(nameValue);
    FileSystem fs = getFileSystemPart(name);
    if( fs != null ) {
      String n = fs.getName();
      // Strips "fsName/" to leave the in-file-system path: "repository:/docs/a/b" gives "a/b".
      String shortName = name.substring(n.length()+1);
      return fs.createFolder(shortName);
    }
    throw new IOException("Can't locate filesystem for " + name);
  }

  @Override
  public FileObject createData(String nameValue) throws IOException {
    String name = removePrefix(nameValue);
    FileSystem fs = getFileSystemPart(name);
    if( fs != null ) {
      String n = fs.getName();
      String shortName = name.substring(n.length()+1);
      return fs.createData(shortName);
    }
    throw new IOException("Can't locate filesystem for " + name);
  }

  @Override
  public FileSystem getFileSystemPart(String nameValue) {
    String name = removePrefix(nameValue);
    int idx = name.indexOf('/');
    if (idx >= 0) {
      String fsName = name.substring(0, idx);
      List<FileSystem> filesystems = getFileSystems();
      for (FileSystem fs : filesystems) {
        String n = fs.getName();
        if (fsName.equals(n)) {
          return fs;
        }
      }
      // When lookup fails, the known names are joined with commas for the debug log.
      StringBuilder sb = new StringBuilder();
      Iterator<FileSystem> it = filesystems.iterator();
      while (it.hasNext()) {
        sb.append(it.next().getName());
        if (it.hasNext()) {
          sb.append(",");
        }
      }
      m_Log.debug("Can't find " + fsName + " in [" + sb.toString() + "]");
    }
    return null;
  }

  @Override
  public void dispose()
  {}

  protected String removePrefix(String nameValue) {
    String name = nameValue;
    // The prefix is removed before the slash, so "repository:/x", "/x" and "x" all give "x"; "//x"
    // gives "/x".
    if (name.startsWith("repository:")) {
      name = name.substring("repository:".length());
    }
    if (name.startsWith("/")) {
      name = name.substring(1);
    }
    return name;
  }

  private final static Logger m_Log = Logger.getLogger(AbstractRepository.class);
}
