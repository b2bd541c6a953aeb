/*
 * A task of type "Data" built on the base task class; toString joins type, task id and description
 * with spaces.
 */
package com.alvator.report2.runtime.impl;

import com.alvator.task.BaseTask;

public class DataTask extends BaseTask
{
  public static final String TYPE = "Data";
  
  public DataTask (String owner, String description)
  {
    super(owner, description);
  }

  public String getTaskType()
  {
    return TYPE;
  }

  public String toString()
  {
    return getTaskType() + " " + getTaskId() + " " + getTaskDescription();
  }
}
