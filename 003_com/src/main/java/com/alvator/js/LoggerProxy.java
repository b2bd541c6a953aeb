/*
 * Adapts a log4j Logger to ILogger, and each method forwards its call unchanged to the wrapped
 * logger. JavaScriptEngine puts one around the execution logger and gives it to scripts as Log
 * through a privileged proxy.
 */
package com.alvator.js;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class LoggerProxy implements ILogger {
  
  public LoggerProxy(Logger logger) {
    // No null check is made; a null logger fails on the first forwarded call.
    m_Logger = logger;
  }

  public void debug(Object message, Throwable t) {
    m_Logger.debug(message, t);
  }

  public void debug(Object message) {
    m_Logger.debug(message);
  }

  public void error(Object message, Throwable t) {
    m_Logger.error(message, t);
  }

  public void error(Object message) {
    m_Logger.error(message);
  }

  public void fatal(Object message, Throwable t) {
    m_Logger.fatal(message, t);
  }

  public void fatal(Object message) {
    m_Logger.fatal(message);
  }

  public final Level getLevel() {
    return m_Logger.getLevel();
  }

  public void info(Object message, Throwable t) {
    m_Logger.info(message, t);
  }

  public void info(Object message) {
    m_Logger.info(message);
  }

  public boolean isDebugEnabled() {
    return m_Logger.isDebugEnabled();
  }

  public boolean isEnabledFor(Priority level) {
    return m_Logger.isEnabledFor(level);
  }

  public boolean isInfoEnabled() {
    return m_Logger.isInfoEnabled();
  }

  public boolean isTraceEnabled() {
    return m_Logger.isTraceEnabled();
  }

  public void setLevel(Level level) {
    m_Logger.setLevel(level);
  }

  public void trace(Object message, Throwable t) {
    m_Logger.trace(message, t);
  }

  public void trace(Object message) {
    m_Logger.trace(message);
  }

  public void warn(Object message, Throwable t) {
    m_Logger.warn(message, t);
  }

  public void warn(Object message) {
    m_Logger.warn(message);
  }
  
  private Logger m_Logger;
}
