// Stand-in for the report engine, which is not in the tree: only the members the runtime
// (com.alvator.report2.runtime) calls. See README, "Stand-ins under stubs/".
package com.alvator.report2.raw.model;

/**
 * One key/value of a RenderDetails.
 */
public class Parameter
{
  public Parameter(String key, String value)
  {
    m_Key = key;
    m_Value = value;
  }

  public String getKey()
  {
    return m_Key;
  }

  public String getValue()
  {
    return m_Value;
  }

  private final String m_Key;
  private final String m_Value;
}
