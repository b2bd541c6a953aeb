package com.alvator.task;

import com.alvator.job.IJobInfo;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A task with a process-wide unique id, its owner and description, its start time, its last
 * message and the job info it last reported.
 */
public abstract class BaseTask implements ITask
{
  public BaseTask(String owner, String description)
  {
    m_Id = s_NextId.incrementAndGet();
    m_Owner = owner;
    m_Description = description;
  }

  public abstract String getTaskType();

  public long getTaskId()
  {
    return m_Id;
  }

  public String getOwner()
  {
    return m_Owner;
  }

  public String getTaskDescription()
  {
    return m_Description;
  }

  public void started()
  {
    m_Started = System.currentTimeMillis();
  }

  public long getStarted()
  {
    return m_Started;
  }

  public void setMessage(String message)
  {
    m_Message = message;
  }

  public String getMessage()
  {
    return m_Message;
  }

  public void updateInfo(IJobInfo info)
  {
    m_Info = info;
  }

  public IJobInfo getInfo()
  {
    return m_Info;
  }

  private final long m_Id;
  private final String m_Owner;
  private final String m_Description;
  private long m_Started;
  private String m_Message;
  private IJobInfo m_Info;
  private static final AtomicLong s_NextId = new AtomicLong();
}
