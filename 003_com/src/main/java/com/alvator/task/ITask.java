package com.alvator.task;

import com.alvator.job.IJobInfo;

/**
 * A unit of work that a task manager can follow.
 */
public interface ITask
{
  public long getTaskId();
  public String getTaskType();
  public String getTaskDescription();
  public long getStarted();
  public void setMessage(String message);
  public void updateInfo(IJobInfo info);
}
