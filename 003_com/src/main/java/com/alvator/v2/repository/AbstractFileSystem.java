package com.alvator.v2.repository;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class AbstractFileSystem implements FileSystem
{

  @Override
  public String toString()
  {
    return "FileSystem: " + getName();
  }

  @Override
  public int compareTo(FileSystem fs)
  {
    return getName().compareTo(fs.getName());
  }

  @Override
  public FileObject find(String path) throws FileNotFoundException
  {
    // An unreadable root hides every path, even the empty one.
    FileObject root = getRoot();
    if (!root.canRead())
    {
      throw new FileNotFoundException(path + " not found (" + getName() + " is not readable)");
    }

    if (path.length() == 0)
    {
      return root;
    }

    return root.find(path);
  }

  @Override
  public FileObject createFolder(String path) throws IOException
  {
    try
    {
      // split drops trailing empty segments, so "a/b/" gives a and b. A leading "/" gives an empty
      // first segment.
      String[] ss = path.split("/");
      FileObject current = getRoot();
      for (int i = 0; i < ss.length; i++)
      {
        FileObject child = current.getChild(ss[i]);
        if (child == null)
        {
          // Missing folders are created along the way; existing children are reused.
          child = current.createFolder(ss[i]);
        }
        current = child;
      }
      return current;
    }
    catch (UnsupportedOperationException ex)
    {
      // Any unsupported creation along the way is reported for the whole path.
      throw new IOException("Can't create folder " + path);
    }
  }

  @Override
  public FileObject createData(String path) throws IOException
  {
    try
    {
      String[] ss = path.split("/");
      FileObject current = getRoot();
      for (int i = 0; i < ss.length; i++)
      {
        // Every segment but the last becomes a folder and the last becomes data. An existing child
        // of that name is returned unchanged.
        if (i < ss.length - 1)
        {
          FileObject child = current.getChild(ss[i]);
          if (child == null)
          {
            child = current.createFolder(ss[i]);
          }
          current = child;
        }
        else
        {
          FileObject child = current.getChild(ss[i]);
          if (child == null)
          {
            child = current.createData(ss[i]);
          }
          current = child;
        }
      }
      return current;
    }
    catch (UnsupportedOperationException ex)
    {
      throw new IOException("Can't create file " + path);
    }
  }

  public void dispose()
  {}

}
