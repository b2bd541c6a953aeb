package com.alvator.job;

/**
 * Named, typed values that describe a running or finished job.
 */
public interface IJobInfo
{
  public String getString(String name);
  public int getInteger(String name);
  public long getLong(String name);
  public String[] getPropertyNames();
  public void setString(String name, String value);
  public void setInteger(String name, int value);
  public void setLong(String name, long value);
}
