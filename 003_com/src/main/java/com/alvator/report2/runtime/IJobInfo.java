/*
 * Adds a queue-full status code, 100, to the base job info type.
 */
package com.alvator.report2.runtime;

public interface IJobInfo extends com.alvator.job.IJobInfo
{
  public static int STATUS_QUEUE_FULL = 100;
}
