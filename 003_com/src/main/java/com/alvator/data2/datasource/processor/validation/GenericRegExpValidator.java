/*
 * Validator that formats one column's value as text through the record's schema, using the given
 * data type, and reports a "RegExp" error when the pattern finds no match. Null values are
 * skipped.
 */
package com.alvator.data2.datasource.processor.validation;

import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class GenericRegExpValidator implements IValidator
{
  public GenericRegExpValidator(int idx, String name, String regexp, DataType dt)
  {
    m_Index = idx;
    m_Name = name;
    // Compiling here makes a bad expression fail when the validator is built, not on each record.
    m_RegExp = Pattern.compile(regexp);
    m_DataType = dt;
  }

  public void validate(Validator v, DataRecord rec) 
  {
    Object data = rec.getData(m_Index);
    if (data != null) {
      DataSchema schema = rec.getSchema();
      String value = schema.format(m_DataType, data);
      Matcher matcher = m_RegExp.matcher(value);
      // find accepts a match anywhere in the text, so the pattern "[0-9]" passes "ab1"; only a
      // pattern anchored with ^ and $ checks the whole value.
      if (matcher.find() == false) {
        v.addError("RegExp(" + m_Name + ")", rec);
      }
    }
  }
  
  private final int m_Index;
  private final String m_Name;
  private final Pattern m_RegExp;
  private final DataType m_DataType;
}
