package com.alvator.job;

/**
 * One value of a JobInfo with its type: "String", "Integer" or "Long".
 */
public class Entry
{
  public Entry(String value)
  {
    this("String", value);
  }

  public Entry(int value)
  {
    this("Integer", Integer.valueOf(value));
  }

  public Entry(long value)
  {
    this("Long", Long.valueOf(value));
  }

  private Entry(String type, Object value)
  {
    m_Type = type;
    m_Value = value;
  }

  public String getTypeString()
  {
    return m_Type;
  }

  public String getString()
  {
    return m_Value == null ? null : m_Value.toString();
  }

  /**
   * Numbers as they are; a string is parsed and throws NumberFormatException if it is no number.
   */
  public long getLong()
  {
    return m_Value instanceof Number ? ((Number)m_Value).longValue() : Long.parseLong((String)m_Value);
  }

  private final String m_Type;
  private final Object m_Value;
}
