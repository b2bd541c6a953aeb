/*
 * Each level has a message-only method and one that also takes a Throwable, with log4j Logger's
 * signatures, beside the level queries and getLevel and setLevel.
 */
package com.alvator.js;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;

/**
 * The log that scripts see as "Log" (a LoggerProxy behind a PrivilegedJavaProxy).
 */
public interface ILogger {
  void debug(Object message, Throwable t);
  void debug(Object message);
  void error(Object message, Throwable t);
  void error(Object message);
  void fatal(Object message, Throwable t);
  void fatal(Object message);
  Level getLevel();
  void info(Object message, Throwable t);
  void info(Object message);
  boolean isDebugEnabled();
  /**
   * Level extends Priority, so a Level such as Level.WARN can be passed.
   */
  boolean isEnabledFor(Priority level);
  boolean isInfoEnabled();
  boolean isTraceEnabled();
  void setLevel(Level level);
  void trace(Object message, Throwable t);
  void trace(Object message);
  void warn(Object message, Throwable t);
  void warn(Object message);
}
