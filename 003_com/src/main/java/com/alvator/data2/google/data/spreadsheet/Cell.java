/*
 * Holds one named value for a spreadsheet row; the value may be any object or null.
 */
package com.alvator.data2.google.data.spreadsheet;

public class Cell {
    
  private String m_Name;
  private Object m_Value;

  public Cell(String name) {
    m_Name = name;
  }
  
  public Cell(String name, Object val) {
    m_Name = name;
    m_Value = val;
  }

  public String getName() {
    return m_Name;
  }

  public Object getValue() {
    return m_Value;
  }
  
  /**
   * Null becomes "" rather than "null", and this is the text Row.addCell writes into the entry.
   */
  public String getStringValue() {
      if(m_Value == null) {
          return "";
      }
      return m_Value.toString();
  }

  public void setValue(Object val) {
      m_Value = val;
  }
}
