/*
 * Hands out lookup values in order, one per call, and returns null once all have been used.
 */
package com.alvator.data2.datasource.rnd;

public class SequentialLookupInfo implements ILookupInfo {
  public SequentialLookupInfo(Object[] values) {
    m_Values = values;
  }
  
  public Object getValue() {
    if (m_Index < m_Values.length)
      return m_Values[m_Index++];
    return null;
  }
  
  private Object[] m_Values;
  private int m_Index;
}
