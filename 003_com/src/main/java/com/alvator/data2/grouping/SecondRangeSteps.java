/*
 * Expands a step(start, increment, end) pattern into consecutive time bands and adds one Part per
 * band to the grouper. The given SimpleDateFormat pattern is used both to parse the bounds and to
 * build the group names. The sign of the increment, in seconds, selects ascending or descending
 * bands. Each direction adds an open band before start, then the stepped bands, then a closing
 * band from end onward.
 */
package com.alvator.data2.grouping;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Parent class for range steps incremented in seconds (TimeRangeSteps and
 * TimeStampRangeSteps). Parses step(start, increment, end) and adds the
 * resulting parts to the grouper.
 */
public abstract class SecondRangeSteps
{
  public SecondRangeSteps(RangeGrouper grouper, String pattern, String formatPattern)
  {
    m_Grouper = grouper;
    m_Format = new SimpleDateFormat(formatPattern);

    // The pattern must contain a ')' after the five characters of "step("; the text between them
    // must split on commas into exactly three fields.
    int idx = pattern.indexOf(')');
    pattern = pattern.substring(5, idx).trim();
    String[] ss = pattern.split(",");
    if (ss.length == 3)
    {
      try
      {
        Date start = m_Format.parse(ss[0].trim());
        int inc = Integer.parseInt(ss[1].trim());
        Date end = m_Format.parse(ss[2].trim());
        // A zero increment is rejected because the stepping loops would never reach the end.
        if (inc > 0)
          {ascendingSteps(start, inc, end);}
        else if (inc < 0)
          {descendingSteps(start, inc, end);}
        else
          {m_Log.warn("increment is zero");}
      }
      catch (ParseException ex)
      {
        m_Log.warn("Error parsing time from " + pattern);
      }
      catch (NumberFormatException ex)
      {
        m_Log.warn("Error parsing increment from " + pattern);
      }
    }
    else
    {
      m_Log.warn("incorrectly formed steps: " + pattern);
    }
  }

  private void descendingSteps(Date start, int inc, Date end)
  {
    if (start.compareTo(end) < 0)
    {
      m_Log.warn("start<end with negative increment");
      return;
    }

    m_Grouper.addPart(m_Grouper.new Part(
      RangeGrouper.GREATER_THAN, start, ">" + string(start)));
    Calendar current = Calendar.getInstance();
    Calendar next = Calendar.getInstance();
    current.setTime(start);
    while (current.getTime().compareTo(end) > 0)
    {
      next.setTime(current.getTime());
      next.add(Calendar.SECOND, inc);
      // The last step is clamped to end, so the final band stops exactly at the bound even when
      // the span is not a multiple of the increment.
      if (next.getTime().compareTo(end) < 0)
        {next.setTime(end);}
      m_Grouper.addPart(m_Grouper.new Part(
        RangeGrouper.GREATER_THAN, next.getTime(),
        string(current) + ">" + string(next)));
      current.setTime(next.getTime());
    }

    m_Grouper.addPart(m_Grouper.new Part(
      RangeGrouper.LESS_THAN_OR_EQUAL, end, "<=" + string(end)));
  }

  private void ascendingSteps(Date start, int inc, Date end)
  {
    if (start.compareTo(end) > 0)
    {
      m_Log.warn("start>end with positive increment");
      return;
    }

    // Example with HH:mm:ss and step(08:00:00, 3600, 10:00:00): parts <08:00:00,
    // 08:00:00<09:00:00, 09:00:00<10:00:00 and >=10:00:00 are added in that order, and since the
    // first match wins, 08:30:00 falls in 08:00:00<09:00:00.
    m_Grouper.addPart(m_Grouper.new Part(
      RangeGrouper.LESS_THAN, start, "<" + string(start)));
    Calendar current = Calendar.getInstance();
    Calendar next = Calendar.getInstance();
    current.setTime(start);
    while (current.getTime().compareTo(end) < 0)
    {
      next.setTime(current.getTime());
      next.add(Calendar.SECOND, inc);
      if (next.getTime().compareTo(end) > 0)
        {next.setTime(end);}
      m_Grouper.addPart(m_Grouper.new Part(
        RangeGrouper.LESS_THAN, next.getTime(),
        string(current) + "<" + string(next)));
      current.setTime(next.getTime());
    }

    m_Grouper.addPart(m_Grouper.new Part(
      RangeGrouper.GREATER_THAN_OR_EQUAL, end, ">=" + string(end)));
  }

  private String string(Date d)
  {
    return m_Format.format(d);
  }

  private String string(Calendar c)
  {
    return m_Format.format(c.getTime());
  }

  private RangeGrouper m_Grouper;
  private SimpleDateFormat m_Format;

  private static final Logger m_Log = Logger.getLogger(SecondRangeSteps.class);
}
