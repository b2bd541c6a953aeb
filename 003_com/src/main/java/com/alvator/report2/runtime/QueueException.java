package com.alvator.report2.runtime;

/**
 * A request could not wait its turn in the render queue.
 */
public class QueueException extends Exception
{
  public QueueException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
