package com.alvator.task;

/**
 * Follows the running tasks of a server.
 */
public interface ITaskManager
{
  public void addTask(ITask task);
  public void taskFinished(ITask task);
  public void taskFailed(ITask task);
}
