package com.alvator.task;

import com.alvator.job.IJobInfo;
import com.alvator.job.JobInfo;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A task with a process-wide unique id. Its facts (id, owner, description, started, message and
 * whatever updateInfo copies in) are kept in a JobInfo.
 */
public abstract class BaseTask implements ITask
{
  public BaseTask(String owner, String description)
  {
    m_Info.setLong("id", s_NextId.incrementAndGet());
    m_Info.setString("owner", owner);
    m_Info.setString("description", description);
  }

  public abstract String getTaskType();

  public long getTaskId()
  {
    return m_Info.getLong("id");
  }

  public String getTaskDescription()
  {
    return m_Info.getString("description");
  }

  public void started()
  {
    m_Info.setLong("started", System.currentTimeMillis());
  }

  public long getStarted()
  {
    return m_Info.getLong("started");
  }

  public void setMessage(String message)
  {
    m_Info.setString("message", message);
  }

  /**
   * Copies every property of info into this task's info, as a string.
   */
  public void updateInfo(IJobInfo info)
  {
    for (String name : info.getPropertyNames()) {
      m_Info.setString(name, info.getString(name));
    }
  }

  public JobInfo getInfo()
  {
    return m_Info;
  }

  private final JobInfo m_Info = new JobInfo();
  private static final AtomicLong s_NextId = new AtomicLong();
}
