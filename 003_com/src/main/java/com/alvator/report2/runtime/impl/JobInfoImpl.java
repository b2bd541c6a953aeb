/*
 * Adapts a concrete JobInfo to the IJobInfo interface. Every getter, setter and toString forwards
 * to the wrapped instance, and getJobInfo hands that instance back to code that needs the concrete
 * type.
 */
package com.alvator.report2.runtime.impl;

import com.alvator.job.IJobInfo;
import com.alvator.job.JobInfo;

public class JobInfoImpl implements IJobInfo
{
  public JobInfoImpl(JobInfo jobInfo)
  {
    m_JobInfo = jobInfo;
  }
  
  public String getString(String name)
  {
    return m_JobInfo.getString(name);
  }
  
  public int getInteger(String name)
  {
    return m_JobInfo.getInteger(name);
  }
  
  public long getLong(String name)
  {
    return m_JobInfo.getLong(name);
  }
  
  public String[] getPropertyNames()
  {
    return m_JobInfo.getPropertyNames();
  }
  
  public void setInteger(String name, int value)
  {
    m_JobInfo.setInteger(name, value);
  }

  public void setLong(String name, long value)
  {
    m_JobInfo.setLong(name, value);
  }

  public void setString(String name, String value)
  {
    m_JobInfo.setString(name, value);
  }
  
  public JobInfo getJobInfo()
  {
    return m_JobInfo;
  }
  
  public String toString()
  {
    return m_JobInfo.toString();
  }
  
  /**
   * The instance is held by reference, so changes made through either side are seen by the other.
   */
  private JobInfo m_JobInfo;
}
