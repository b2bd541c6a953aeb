/*
 * Validator that reports an "Enumeration" error naming the column when a record's value at one
 * index is not in a fixed set of allowed values. A null value is not skipped but is looked up like
 * any other.
 */
package com.alvator.data2.datasource.processor.validation;

import com.alvator.data2.DataRecord;

import java.util.Set;

public class EnumerationValidator implements IValidator
{
  public EnumerationValidator(int idx, String name, Set<Object> values)
  {
    m_Index = idx;
    m_Name = name;
    m_Values = values;
  }

  public void validate(Validator v, DataRecord rec) 
  {
    Object value = rec.getData(m_Index);
    if (m_Values.contains(value) == false) {
      v.addError("Enumeration(" + m_Name + ")", rec);
    }
  }
  
  private final int m_Index;
  private final String m_Name;
  private final Set<Object> m_Values;
}
