/*
 * Copies a repository FileSystem into a runtime node tree that keeps folders and only the data
 * files with extension rml, then wraps the root in a FileSystemImpl.
 */
package com.alvator.report2.runtime.impl;

import com.alvator.report2.runtime.IFileObject;
import com.alvator.report2.runtime.IFileSystem;
import com.alvator.repository.ERFileSystem;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;

public class FileSystemBuilder
{
  public static IFileSystem build(FileSystem fs)
  {
    if (fs == null) return null;
    FileObject fo = fs.getRoot();
    FileObjectImpl ifo = build(null, fo);
    // The cast requires the given file system to be an ERFileSystem; any other type throws
    // ClassCastException.
    IFileSystem ifs = new FileSystemImpl(fs.getName(), ifo, ((ERFileSystem)fs).isReadOnly());
    return ifs;
  }
  
  private static FileObjectImpl build(IFileObject parent, FileObject fo)
  {
    // Data files that are not rml return null and the caller skips them; folders are kept even
    // when they end up empty.
    if (fo.isData() && !fo.getExtension().equals("rml")) return null;
    
    FileObjectImpl ifo = new FileObjectImpl(parent, fo.getName(), fo.isData(), fo.lastModified());
    FileObject[] children = fo.getChildren();
    for (int i = 0; i < children.length; i++) {
      FileObjectImpl child = build(ifo, children[i]);
      if (child != null) ifo.addChild(child);
    }
    return ifo;
  }
}
