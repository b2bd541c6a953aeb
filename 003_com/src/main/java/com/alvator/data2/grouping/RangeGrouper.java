/*
 * Maps a value to a string group name by testing it, in list order, against parts that each hold a
 * test code, a parsed comparison value and a name. The constructor fills the list in one of two
 * ways: it splits a plain pattern on | and parses each piece into a Part, or, for a step( pattern,
 * it passes itself to a steps helper chosen by data type, which adds parts back through addPart.
 * getGroup and getGroupName return the name of the first matching part, so an earlier range
 * shadows any later one that overlaps it.
 */
package com.alvator.data2.grouping;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A grouper for comparable data. The pattern is a list of ranges delimited
 * by the | character, each made of a test operator, a test value and a group
 * name, for example:
 * <br>|&lt;10:&lt;10|=10:Ten|&gt;10:&gt;10
 * <br>A range without an operator always matches; if it has no value, its
 * text is used as the group name. The first matching range gives the group
 * name. A pattern starting with "step(" is expanded into ranges by steps.
 */
public class RangeGrouper implements NamedGrouper
{
  public static final int LESS_THAN = 1;
  public static final int EQUAL = 2;
  public static final int GREATER_THAN = 3;
  public static final int TRUE = 4;
  public static final int FALSE = 5;
  public static final int LESS_THAN_OR_EQUAL = 6;
  public static final int GREATER_THAN_OR_EQUAL = 7;

  final DataSchema m_Schema;
  final DataType m_Type;

  public RangeGrouper(DataSchema schema, DataType type, String pattern)
  {
    m_Schema = schema;
    m_Type = type;
    if (pattern.startsWith("step("))
    {
      processSteps(type, pattern);
    }
    else
    {
      String[] ss = pattern.split("\\|");
      for (String part : ss)
      {
        String buff = part.trim();
        // Pieces of one character or less are dropped, which also drops the empty piece before a
        // leading | and ensures the Part parser can read charAt(1) after a leading < or >.
        if (buff.length() > 1)
        {
          m_Parts.add(new Part(type, buff));
        }
      }
    }
  }

  protected void processSteps(DataType type, String pattern)
  {
    // SecondRangeSteps, behind the time and timestamp helpers, adds parts through addPart while
    // this constructor is still running; m_Parts is already set because field initializers run
    // before the constructor body. An unsupported type only logs a warning and adds no parts, so
    // every value then gets the "" group.
    if (type.isNumeric())
      {new NumericRangeSteps(this, type, pattern);}
    else if (type == DataType.DATE)
      {new DateRangeSteps(this, pattern);}
    else if (type == DataType.TIME)
      {new TimeRangeSteps(this, pattern);}
    else if (type == DataType.TIMESTAMP)
      {new TimeStampRangeSteps(this, pattern);}
    else
      {m_Log.warn("step mode not supported for data type " + type.getTypeName());}

    if (m_Log.isDebugEnabled())
    {
      StringBuilder sb = new StringBuilder();
      for (Part p : m_Parts)
      {sb.append("[" + p.toString() + "] ");}
      m_Log.debug("Parts: " + sb.toString());
    }
  }

  public Object getGroup(Object o)
  {
    return getGroupName(o, m_Type);
  }

  /**
   * The input type is ignored: group keys are always part names, so the result is always STRING.
   */
  public DataType getGroupType(DataType input)
  {
    return DataType.STRING;
  }

  public String getGroupName(Object o, DataType type)
  {
    Iterator<Part> it = m_Parts.iterator();
    while (it.hasNext())
    {
      RangeGrouper.Part part = it.next();
      if (part.matches(o))
        {return part.getGroupName();}
    }
    return "";
  }

  protected void addPart(Part part)
  {
    m_Parts.add(part);
  }

  private final List<RangeGrouper.Part> m_Parts = new ArrayList<RangeGrouper.Part>();

  /**
   * A part is any one range element defined by the operator, a value and a
   * group name
   */
  protected class Part
  {
    /**
     * A leading <=, <, >=, > or = sets the test and is stripped; anything else gives TRUE and
     * keeps the text whole. Text before the first colon is the value and the rest is the name, so
     * "<=5:Small" gives LESS_THAN_OR_EQUAL, value parsed from 5 and name Small, while "Other"
     * gives TRUE named Other.
     */
    public Part(DataType type, String s)
    {
      String buff = s;
      char ch = buff.charAt(0);
      if (ch == '<')
      {
        if (buff.charAt(1) == '=')
        {
          m_Test = LESS_THAN_OR_EQUAL;
          buff = buff.substring(2);
        }
        else
        {
          m_Test = LESS_THAN;
          buff = buff.substring(1);
        }
      }
      else if (ch == '>')
      {
        if (buff.charAt(1) == '=')
        {
          m_Test = GREATER_THAN_OR_EQUAL;
          buff = buff.substring(2);
        }
        else
        {
          m_Test = GREATER_THAN;
          buff = buff.substring(1);
        }
      }
      else if (ch == '=')
      {
        m_Test = EQUAL;
        buff = buff.substring(1);
      }
      else
      {
        m_Test = TRUE;
      }

      String value = "";
      int idx = buff.indexOf(":");
      if (idx >= 0)
      {
        value = buff.substring(0, idx);
        m_GroupName = buff.substring(idx + 1);
      }
      else if (m_Test == TRUE)
      {
        m_GroupName = buff;
      }
      else
      {
        m_GroupName = "";
      }

      // A value that fails to parse becomes null, and a null value makes a non-TRUE part match
      // only null inputs.
      m_Value = getComparable(type, value);
    }

    public Part(int test, Comparable<?> value, String groupName)
    {
      m_Test = test;
      m_Value = value;
      m_GroupName = groupName;
    }

    public boolean matches(Object o)
    {
      // TRUE and FALSE are decided before any null check, so a TRUE part also catches null inputs.
      if (m_Test == TRUE)
        {return true;}
      if (m_Test == FALSE)
        {return false;}
      if (m_Value == null)
        {return o == null;}
      if (o == null)
        {return m_Value == null;}

      // The stored value is compared against the input, so the signs read reversed: for part <10
      // and input 5, 10.compareTo(5) is positive and LESS_THAN matches.
      int test = m_Value.compareTo(o);
      switch (m_Test)
      {
        case LESS_THAN: return (test > 0);
        case EQUAL: return (test == 0);
        case GREATER_THAN: return (test < 0);
        case LESS_THAN_OR_EQUAL: return (test >= 0);
        case GREATER_THAN_OR_EQUAL: return (test <= 0);
        default: m_Log.warn("Unknown test code: " + m_Test); return false;
      }
    }

    public String getGroupName()
    {
      return m_GroupName;
    }

    public String toString()
    {
      return m_GroupName;
    }

    /**
     * A null parse result, a parse failure or a non-comparable type all end as null; the last two
     * also log a warning.
     */
    protected Comparable getComparable(DataType type, String value)
    {
      try
      {
        Object obj = m_Schema.parse(type, value);
        if (obj == null)
        {return null;}
        if (obj instanceof Comparable)
        {return (Comparable) obj;}
        if (type == DataType.BOOLEAN)
        {return new BooleanComparable((Boolean) obj);}
        m_Log.warn(type.getTypeName() + " not supported");
      }
      catch (DataException ex)
      {
        m_Log.warn("Cannot parse " + value + " as a " + type.getTypeName());
      }
      return null;
    }

    private final int m_Test;
    private final Comparable m_Value;
    private final String m_GroupName;
  }

  /**
   * Orders false before true; a wrapped null sorts before everything except null.
   */
  private static class BooleanComparable implements Comparable<Object>
  {
    public BooleanComparable(Boolean b)
    {
      m_Value = b;
    }

    public int compareTo(Object o)
    {
      if (m_Value == null)
        {return o == null ? 0 : -1;}
      if (o == null)
        {return m_Value == null ? 0 : 1;}
      if (m_Value.equals(o))
        {return 0;}
      else if (!m_Value)
        {return -1;}
      else
        {return 1;}
    }

    private final Boolean m_Value;
  }

  static final Logger m_Log = Logger.getLogger(RangeGrouper.class);
}
