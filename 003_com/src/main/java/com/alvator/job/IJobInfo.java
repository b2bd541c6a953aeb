package com.alvator.job;

/**
 * Named, typed facts about one job: id, started, ended, status-code, record-count and so on.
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
