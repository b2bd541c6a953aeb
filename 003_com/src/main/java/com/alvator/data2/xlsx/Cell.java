/*
 * Represents one parsed worksheet cell as a typed value. An abstract base fixes the type codes and
 * the raw string accessor. Nested subclasses for text, date, time, timestamp, number and boolean
 * each keep the string read from the sheet. The date and time subclasses turn a serial day number
 * into a Date when they are built, counting from a year-start Calendar made by buildCalendar.
 * Callers dispatch on getType and cast to the subclass to reach its typed getValue.
 */
package com.alvator.data2.xlsx;

import java.util.Calendar;
import java.util.Date;

public abstract class Cell
{
  public static final int TYPE_TEXT = 1;
  public static final int TYPE_DATE = 2;
  public static final int TYPE_TIME = 3;
  public static final int TYPE_TIMESTAMP = 4;
  public static final int TYPE_NUMBER = 5;
  public static final int TYPE_BOOLEAN = 6;

  public abstract int getType();
  public abstract String getValueString();
  
  /**
   * Returns a Calendar in the default time zone set to midnight at the start of day 1 of the given
   * year; the date and time subclasses add their offsets to it.
   */
  protected Calendar buildCalendar(int year)
  {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.YEAR,year);
    cal.set(Calendar.DAY_OF_YEAR,1);
    cal.set(Calendar.HOUR_OF_DAY,0);
    cal.set(Calendar.MINUTE,0);
    cal.set(Calendar.SECOND,0);
    cal.set(Calendar.MILLISECOND,0);
    
    return cal;
  }
  
  /**
   * Shared zero-length row that Sheet stores for rows absent from the sheet data, so callers get a
   * length-0 array rather than null.
   */
  public static final Cell[] EMPTY_ROW = new Cell[0];



  // - - - - - - - - - - < inner classes > - - - - - - - - - - 

  public static class TextCell extends Cell
  {
    private final String m_Value;
    
    public TextCell(String value)
    {
      m_Value = value;
    }
    
    public int getType()
    {
      return TYPE_TEXT;
    }
    
    public String getValue()
    {
      return m_Value;
    }

    public String getValueString()
    {
      return m_Value;
    }
  }
  
  
  public static class DateCell extends Cell
  {
    private final String m_ValueString;
    private final Date m_Value;
    
    public DateCell(Workbook wb, String number)
    {
      m_ValueString = number;

      // Only the whole days of the serial are counted; any time fraction is dropped. With 1904
      // dates the days are added to January 1, 1904, so serial 0 is that day.
      double value = Double.parseDouble(number);
      int days = (int) Math.floor(value);
            
      Calendar cal;
      if (wb.uses1904Dates())
      {
        cal = buildCalendar(1904);
        cal.add(Calendar.DAY_OF_YEAR,days);
      }
      else
      {
        cal = buildCalendar(1900);
        // Serial 1 is January 1, 1900, hence days-1. From serial 60 on, one more day is taken off:
        // 61 gives diff 59 and lands on March 1, 1900, while 60 itself lands on February 28.
        int diff = (days >= 60) ? days-2 : days-1;
      
        cal.add(Calendar.DAY_OF_YEAR,diff);
      }   
            
      m_Value = cal.getTime();
    }
    
    public int getType() { return TYPE_DATE; }
    
    public Date getValue()
    {
      return m_Value;
    }


    public String getValueString()
    {
      return m_ValueString;
    }
  }
  
  
  public static class TimeCell extends Cell
  {
    private final String m_ValueString;
    private final Date m_Value;
    
    public TimeCell(String number)
    {
      m_ValueString = number;

      // Only the fraction of the serial is used, as a share of a day: 0.5 gives 43,200,000 ms,
      // which is 12:00 on January 1, 1970 in the default time zone. The millisecond count is
      // truncated, not rounded.
      double value = Double.parseDouble(number);
      double time = value-Math.floor(value);
      
      long millisecs = (long) (time * 86400.0 * 1000.0);
      
      Calendar cal = buildCalendar(1970);
      cal.add(Calendar.MILLISECOND,(int) millisecs);
      m_Value = cal.getTime();
    }
    
    public int getType() { return TYPE_TIME; }
    
    public Date getValue()
    {
      return m_Value;
    }


    public String getValueString()
    {
      return m_ValueString;
    }
  }
  
  
  public static class TimestampCell extends Cell
  {
    private final String m_ValueString;
    private final Date m_Value;
    
    public TimestampCell(Workbook wb, String number)
    {
      m_ValueString = number;

      double value = Double.parseDouble(number);
      int days = (int) Math.floor(value);

      Calendar cal;
      if (wb.uses1904Dates())
      {
        cal = buildCalendar(1904);
        cal.add(Calendar.DAY_OF_YEAR,days);
      }
      else
      {
        cal = buildCalendar(1900);
        int diff = (days >= 60) ? days-2 : days-1;
      
        cal.add(Calendar.DAY_OF_YEAR,diff);
      }      
      
      // The fraction is rounded to whole seconds and added after the day offset: 45000.75 gives
      // 64,800 seconds, which adds 18:00 to the date.
      double time = value - (double) days;
      int timePart = (int) Math.round(time * 86400);
      
      cal.add(Calendar.SECOND,timePart);
      m_Value = cal.getTime();
    }
    
    public int getType() { return TYPE_TIMESTAMP; }
    
    public Date getValue()
    {
      return m_Value;
    }


    public String getValueString()
    {
      return m_ValueString;
    }
  }
  

  public static class NumberCell extends Cell
  {
    private final String m_ValueString;
    
    public NumberCell(String number)
    {
      m_ValueString = number;
    }
    
    public int getType() { return TYPE_NUMBER; }
    
    public Double getValue()
    {
      // Parses the stored string on each call, so a non-numeric string fails here with
      // NumberFormatException rather than at construction.
      return Double.valueOf(m_ValueString);
    }


    public String getValueString()
    {
      return m_ValueString;
    }
  }
  
  
  public static class BooleanCell extends Cell
  {
    private final String m_ValueString;
    private final Boolean m_Value;
    
    public BooleanCell(String number)
    {
      m_ValueString = number;
      
      // Only the exact string "1" counts as true; anything else, including "true" or null, gives
      // false.
      m_Value = "1".equals(m_ValueString);
    }
    
    public int getType() { return TYPE_BOOLEAN; }
    
    public Boolean getValue()
    {
      return m_Value;
    }

    public String getValueString()
    {
      return m_ValueString;
    }
  }
}
