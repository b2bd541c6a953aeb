package com.alvator.data2.grouping;

/**
 * Range steps for time values, incremented in seconds.
 */
public class TimeRangeSteps extends SecondRangeSteps
{
  public TimeRangeSteps(RangeGrouper grouper, String pattern)
  {
    // Start and end are written as HH:mm:ss, e.g. step(09:00:00,3600,17:00:00).
    super(grouper, pattern, "HH:mm:ss");
  }
}
