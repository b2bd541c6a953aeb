package com.alvator.job;

/**
 * One value of a JobInfo with its type name ("String", "Integer" or "Long").
 */
public class Entry
{
  public Entry(String type, Object value)
  {
    m_Type = type;
    m_Value = value;
  }

  public Object getValue()
  {
    return m_Value;
  }

  public String getString()
  {
    return m_Value == null ? null : String.valueOf(m_Value);
  }

  public String getTypeString()
  {
    return m_Type;
  }

  private final String m_Type;
  private final Object m_Value;
}
