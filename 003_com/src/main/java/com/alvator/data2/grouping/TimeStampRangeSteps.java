package com.alvator.data2.grouping;

/**
 * Range steps for timestamp values, incremented in seconds.
 */
public class TimeStampRangeSteps extends SecondRangeSteps
{
  public TimeStampRangeSteps(RangeGrouper grouper, String pattern)
  {
    // Start and end are written as yyyy-MM-dd HH:mm:ss, with the increment in seconds.
    super(grouper, pattern, "yyyy-MM-dd HH:mm:ss");
  }
}
