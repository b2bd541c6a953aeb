/*
 * Holds one name/value pair; both fields stay null until their setters are called.
 */
package com.alvator.ensemble.ant;

public class ParameterElement {
  
  private String m_Name;
  private String m_Value;
  
  public void setName(String name) {
    m_Name = name;
  }
  
  public void setValue(String value) {
    m_Value = value;
  }
  
  public String getName() {
    return m_Name;
  }
  
  public String getValue() {
    return m_Value;
  }
}
