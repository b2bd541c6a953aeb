/*
 * Client API for running reports: browse named file systems, load a RawReport by path, render it
 * in a given format to a stream, and run data sources into a data store or a stream. Each run
 * returns a job info handle.
 */
package com.alvator.report2.runtime;

import com.alvator.data2.DataException;
import com.alvator.report2.RenderException;
import com.alvator.report2.raw.model.RawReport;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

public interface IReportEngine
{
  public String[] getFileSystems();
  public IFileSystem getFileSystem(String name);
  
  /**
   * Loads the parsed report at a repository path; read failures surface as IOException.
   */
  public RawReport getRawReport(String path)
      throws IOException;
  
  /**
   * Each Properties overload is deprecated in favour of the Map<String, String> form that takes
   * the same parameters.
   */
  @Deprecated
  public com.alvator.job.IJobInfo renderReport(RawReport report, String format, OutputStream out, Properties parms)
      throws DataException, RenderException;

  public com.alvator.job.IJobInfo renderReport(RawReport report, String format, OutputStream out, Map<String, String> parms) 
      throws DataException, RenderException;
  
  @Deprecated
  public com.alvator.job.IJobInfo generateData(String dataSource, String dataStore, Properties parms)
      throws DataException;
  
  public com.alvator.job.IJobInfo generateData(String dataSource, String dataStore, Map<String, String> parms) 
      throws DataException;
  
  @Deprecated
  public com.alvator.job.IJobInfo generateData(String dsPath, OutputStream out, Properties parms)
      throws DataException;

  /**
   * Writes the data source's output to the given stream. The overload above is addressed by data
   * source and data store instead.
   */
  public com.alvator.job.IJobInfo generateData(String dsPath, OutputStream out, Map<String, String> parms) 
      throws DataException;
}
