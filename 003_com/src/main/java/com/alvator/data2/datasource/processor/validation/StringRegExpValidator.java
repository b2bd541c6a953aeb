/*
 * Validator that reports a "RegExp" error when a string column's value contains no match for a
 * pattern, and skips null values. Unlike the generic form, it casts the value to String directly,
 * with no formatting.
 */
package com.alvator.data2.datasource.processor.validation;

import com.alvator.data2.DataRecord;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringRegExpValidator implements IValidator
{
  public StringRegExpValidator(int idx, String name, String regexp)
  {
    m_Index = idx;
    m_Name = name;
    m_RegExp = Pattern.compile(regexp);
  }

  public void validate(Validator v, DataRecord rec) 
  {
    String value = (String) rec.getData(m_Index);
    if (value != null) {
      Matcher matcher = m_RegExp.matcher(value);
      // find looks for a match anywhere, so "abc" passes the pattern "b".
      if (matcher.find() == false) {
        v.addError("RegExp(" + m_Name + ")", rec);
      }
    }
  }
  
  private final int m_Index;
  private final String m_Name;
  private final Pattern m_RegExp;
}
