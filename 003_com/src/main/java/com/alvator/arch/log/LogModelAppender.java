/*
 * Sends each log4j event to its own LogModel, which is named after this appender and keeps up to
 * m_History events (500 by default).
 */
package com.alvator.arch.log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class LogModelAppender extends AppenderSkeleton
{
  public void setHistory(int history)
  {
    m_History = history;
  }

  /**
   * The model is created here, so setHistory only takes effect when it is called before
   * activation.
   */
  public void activateOptions()
  {
    m_Model = new LogModel(getName(), m_History);
  }
  
  protected void append(LoggingEvent ev)
  {
    m_Model.addEvent(ev);
  }

  public void close()
  {
  }

  public boolean requiresLayout()
  {
    return false;
  }
  
  private int m_History = 500;
  private LogModel m_Model;
  
}
