/*
 * Callback sink to which the runtime reports errors, user errors, warnings, info and progress
 * messages.
 */
package com.alvator.report2.runtime;

public interface IReportHost 
{
  public void error(String message);  
  public void userError(String message);
  public void warn(String message);
  public void info(String message);
  public void error(String message, Throwable cause);    
  public void setProgress(String message); 
}
