package com.alvator.data2.runtime.impl;

import com.alvator.task.BaseTask;

/**
 * Task class for data generation jobs.
 */
public class DataTask extends BaseTask {

	/** Task type constant. */
	public static final String TYPE = "Data";

	/**
	 * Instantiates a new data task.
	 * 
	 * @param owner
	 *            the owner
	 * @param description
	 *            the description
	 */
	public DataTask(String owner, String description) {
		super(owner, description);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alvator.task.BaseTask#getTaskType()
	 */
	@Override
	public String getTaskType() {
		return TYPE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// For task 7 whose description is sales.ds this gives "Data 7 sales.ds"; the engine passes
		// the data source name as description.
		return getTaskType() + " " + getTaskId() + " " + getTaskDescription();
	}

}
