package com.alvator.report2.runtime;

/**
 * A read-only view of one repository file system.
 */
public interface IFileSystem
{
  public String getDisplayName();
  public IFileObject getRoot();
  public boolean isReadOnly();
}
