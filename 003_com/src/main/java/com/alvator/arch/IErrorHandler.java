package com.alvator.arch;

/**
 * Receives the messages given to Elixir.error, warn and userError, and the frame's info and
 * progress texts.
 */
public interface IErrorHandler
{
  public void error(String msg);

  public void error(String msg, Throwable t);

  public void userError(String msg);

  public void warn(String msg);

  public void info(String msg);

  public void setProgress(String s);
}
