/*
 * Validator that reports a "NotNull" error naming the column when the record's value at the given
 * index is null.
 */
package com.alvator.data2.datasource.processor.validation;

import com.alvator.data2.DataRecord;

public class NotNullValidator implements IValidator
{
  public NotNullValidator(int idx, String name)
  {
    m_Index = idx;
    m_Name = name;
  }

  public void validate(Validator v, DataRecord rec) 
  {
    Object value = rec.getData(m_Index);
    if (value == null) {
      v.addError("NotNull(" + m_Name + ")", rec);
    }
  }
  
  private final int m_Index;
  private final String m_Name;
}
