package com.alvator.job;

/**
 * Work that can be told to stop.
 */
public interface IAbortable
{
  public void abort();
  public boolean isAborted();
}
