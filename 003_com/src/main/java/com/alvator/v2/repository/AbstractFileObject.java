package com.alvator.v2.repository;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Path, equality and hash code all come from the chain of parents, so two objects with the same
 * path are equal.
 */
public abstract class AbstractFileObject implements FileObject
{

  @Override
  public String toString()
  {
    return "FileObject: " + getName();
  }

  @Override
  public OutputStream getOutputStream(FileLock lock) throws IOException
  {
    return getOutputStream(lock, false);
  }

  @Override
  public String getExtension()
  {
    String name = getName();
    // The extension is the text after the last dot: "a.tar.gz" gives "gz", ".cfg" gives "cfg", and
    // a name with no dot gives "".
    int idx = name.lastIndexOf(".");
    if (idx >= 0)
    {
      return name.substring(idx + 1);
    }
    return "";
  }

  @Override
  public int compareTo(FileObject o)
  {
    // Ordering uses the name only, so same-named objects in different folders compare as 0
    // although they are not equal.
    return getName().compareTo(o.getName());
  }

  @Override
  public FileObject getChild(String name)
  {
    // Returns null when no child has exactly this name.
    FileObject[] children = getChildren();
    for (int i = 0; i < children.length; i++)
    {
      if (children[i].getName().equals(name))
      {
        return children[i];
      }
    }

    return null;
  }

  @Override
  public FileObject copy(FileObject targetFolder, String name) throws IOException
  {
    FileObject fo = targetFolder.getChild(name);
    // Data overwrites an existing file of the same name. A folder merges into an existing folder
    // of the same name.
    if (isData())
    {
      if (fo != null && fo.isFolder())
      {
        throw new IOException("Existing folder name is identical to new file name");
      }

      if (fo == null)
      {
        fo = targetFolder.createData(name);
      }
      FileUtil.copy(this, fo);
    }
    else
    {
      // Copying a folder into its own subtree is rejected.
      if (FileUtil.isParentChild(this, targetFolder))
      {
        throw new IOException("Cannot copy tree to itself");
      }
      if (fo != null && fo.isData())
      {
        throw new IOException("Existing file name is identical to new folder name");
      }
      if (fo == null)
      {
        fo = targetFolder.createFolder(name);
      }
      FileObject[] children = getChildren();
      for (int i = 0; i < children.length; i++)
      {
        children[i].copy(fo, children[i].getName());
      }
    }
    return fo;
  }

  @Override
  public synchronized FileObject move(FileLock lock, FileObject targetFolder, String name)
      throws IOException
  {
    if (isValidLock(lock))
    {
      FileObject parent = getParent();
      if (parent == null)
      {
        throw new IOException("Cannot move root");
      }
      // Within the same parent, the object is renamed in place and the same object is returned.
      // Otherwise it is copied and the source deleted; if the delete throws, the copy remains.
      if (targetFolder == parent)
      {
        rename(lock, name);
        return this;
      }
      else
      {
        FileObject copy = copy(targetFolder, name);
        delete(lock);
        return copy;
      }
    }
    else
    {
      throw new IOException("Lock not valid");
    }
  }

  @Override
  public FileObject find(String path) throws FileNotFoundException
  {
    String p = path;
    try
    {
      // An empty path returns this only for a folder. For data it falls through to a child lookup
      // by the empty name.
      if (p.equals("") && isFolder())
      {
        return this;
      }
      if (p.equals("."))
      {
        return this;
      }
      // Absolute paths resolve from the repository, not from this file system.
      if (p.startsWith("/"))
      {
        return getFileSystem().getRepository().getFile(p);
      }
      if (p.startsWith("./"))
      {
        p = p.substring(2);
      }
      // At the root, getParent() is null, so ".." returns null rather than throwing.
      if (p.equals(".."))
      {
        return getParent();
      }
      if (p.startsWith("../"))
      {
        FileObject parent = getParent();
        if (parent != null)
        {
          return parent.find(p.substring(3));
        }
        throw new FileNotFoundException("Attempt to read above filesystem root");
      }

      // Resolves one segment at a time: "a/b/c" finds "a", then asks it for "b/c".
      int idx = p.indexOf('/');
      if (idx >= 0)
      {
        FileObject first = find(p.substring(0, idx));
        return first.find(p.substring(idx + 1));
      }

      FileObject[] children = getChildren();
      for (int i = 0; i < children.length; i++)
      {
        if (children[i].getName().equals(p))
        {
          return children[i];
        }
      }
      throw new FileNotFoundException(getPath() + " child " + path + " not found");
    }
    catch (Throwable t)
    {
      // Any other failure, runtime errors included, is logged and rethrown as
      // FileNotFoundException.
      if (t instanceof FileNotFoundException)
      {
        throw (FileNotFoundException) t;
      }
      m_Log.warn("Reporting file not found due to exception: " + t);
      t.printStackTrace();
      throw new FileNotFoundException(path + " not found");
    }
  }

  @Override
  public String getPath()
  {
    StringBuffer sb = new StringBuffer();
    // Builds "/fs/a/b": the root contributes the file system name, so the root's own path is
    // "/fs".
    for (FileObject fo = this; fo != null; fo = fo.getParent())
    {
      if (fo.getParent() == null)
      {
        sb.insert(0, fo.getFileSystem().getName());
      }
      else
      {
        sb.insert(0, fo.getName());
      }
      sb.insert(0, '/');
    }

    return sb.toString();
  }

  @Override
  public int hashCode()
  {
    return getPath().hashCode();
  }

  @Override
  public boolean equals(Object o)
  {
    if (o instanceof FileObject)
    {
      return getPath().equals(((FileObject)o).getPath());
    }
    return false;
  }

  @Override
  public String getTags()
  {
    return "";
  }

  /**
   * Checks that the whole subtree is writable before anything is deleted. Every child must be an
   * AbstractFileObject.
   */
  protected void ensureDeletable() throws IOException
  {
    if (!canWrite())
    {
      throw new IOException("File " + getName() + " not deletable");
    }

    FileObject[] children = getChildren();
    for (int i = 0; i < children.length; i++)
    {
      ((AbstractFileObject)children[i]).ensureDeletable();
    }
  }

  /**
   * Each child's lock is released even if its delete throws, but a throw stops the remaining
   * children.
   */
  protected void recursiveDelete() throws IOException
  {
    FileObject[] children = getChildren();
    for (int i = 0; i < children.length; i++)
    {
      FileLock lock = null;
      try
      {
        lock = children[i].lock();
        children[i].delete(lock);
      }
      finally
      {
        if (lock != null)
        {
          lock.releaseLock();
        }
      }
    }
  }

  protected abstract boolean isValidLock(FileLock lock);

  private static final Logger m_Log = Logger.getLogger(AbstractFileObject.class);
}
