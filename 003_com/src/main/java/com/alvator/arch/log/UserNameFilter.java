/*
 * A log4j filter that compares the "username" MDC value with the configured name. On a match it
 * accepts or denies according to m_AcceptOnMatch; otherwise it stays neutral, leaving the decision
 * to later filters.
 */
package com.alvator.arch.log;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

public class UserNameFilter extends Filter
{
  private String m_UserName;
  private boolean m_AcceptOnMatch;
  
  public void setUserName(String username)
  {
    m_UserName = username;
  }

  public void setAcceptOnMatch(boolean b)
  {
    m_AcceptOnMatch = b;
  }
  
  public int decide(LoggingEvent event)
  {
    String test = (String)event.getMDC("username");
    if (test != null && test.equals(m_UserName))
      return m_AcceptOnMatch ? Filter.ACCEPT : Filter.DENY;

    return Filter.NEUTRAL;
  }
}
