/*
 * Administrative operations on the report repository: loading file system definitions from
 * repository XML, listing file systems and the report or file paths inside one, and adding,
 * refreshing or removing file systems by name.
 */
package com.alvator.report2.runtime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface IReportAdmin
{
  public void loadRepository(File repositoryXML)
      throws IOException;
  public void loadRepository(InputStream repositoryXML)
      throws IOException;
  public String[] getFileSystems();
  public String[] getReportNames(String fileSystem);
  public String[] getFileNames(String fileSystem);
  public void addLocalFileSystem(String name, String root);
  public void addJarFileSystem(String name, String root);
  public void addFileSystem(String type, String name, String config);
  public void refreshFileSystem(String name);
  public void removeFileSystem(String name);
}
