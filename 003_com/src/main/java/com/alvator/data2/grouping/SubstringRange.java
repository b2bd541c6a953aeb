/*
 * Holds a start index and an optional end index parsed from text such as "2,5", and cuts strings
 * with them while clamping to the string's length; unparsable numbers count as 0.
 */
package com.alvator.data2.grouping;

import org.apache.log4j.Logger;

public class SubstringRange
{
  public SubstringRange(String s)
  {
    String first = s;
    int idx = s.indexOf(',');
    if (idx >= 0)
    {
      first = s.substring(0, idx).trim();
    }
    m_Start = Math.max(0, parseInt(first));
    if (idx >= 0)
    {
      String buff = s.substring(idx + 1).trim();
      m_End = parseInt(buff);
    }
  }

  public String substring(String s)
  {
    if (s == null)
    {
      return null;
    }
    // An end of zero or less, or one at or past the length, takes the rest of the string: on
    // "abcdefg", "2,5" gives "cde" and "2" gives "cdefg". The max keeps an end below start from
    // throwing and gives "" instead.
    int len = s.length();
    if (m_Start >= len)
    {
      return "";
    }
    else if (m_End > 0 && m_End < len)
    {
      return s.substring(m_Start, Math.max(m_Start, m_End));
    }
    else
    {
      return s.substring(m_Start);
    }
  }

  private int parseInt(String s)
  {
    try
    {
      return Integer.parseInt(s);
    }
    catch (NumberFormatException ex)
    {
      m_Log.warn("Unable to parse " + s + " as an integer");
    }
    return 0;
  }

  private int m_Start, m_End = -1;

  private static final Logger m_Log = Logger.getLogger(SubstringRange.class);
}
