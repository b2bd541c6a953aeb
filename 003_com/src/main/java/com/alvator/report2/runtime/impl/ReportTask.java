/*
 * BaseTask whose getTaskType always reports the fixed type "Report"; owner and description go to
 * BaseTask.
 */
package com.alvator.report2.runtime.impl;

import com.alvator.task.BaseTask;

public class ReportTask extends BaseTask
{
	public static final String TYPE = "Report";

	public ReportTask(String owner, String description)
	{
		super(owner, description);
	}

	public String getTaskType()
	{
		return TYPE;
	}
}
