package com.alvator.report2.runtime;

/**
 * A read-only node of a report file system: a folder or a report file.
 */
public interface IFileObject
{
  public String getName();
  public String getExtension();
  public String getPath();
  public IFileSystem getFileSystem();
  public IFileObject getParent();
  public IFileObject getChild(String name);
  public boolean isFolder();
  public boolean isData();
  public long lastModified();
  public IFileObject[] getChildren();
}
