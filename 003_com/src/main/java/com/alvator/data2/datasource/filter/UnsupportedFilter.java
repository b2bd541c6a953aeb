/*
 * Records a filter description (column name, condition kind and condition text) without ever
 * evaluating it. It accepts every record and ignores parameters and the schema. The kind is
 * returned as the type and the condition text as the value.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;

public class UnsupportedFilter implements Filter
//==============================================
{

protected final String m_Name;
protected final String m_When;
protected final String m_Condition;

public UnsupportedFilter(String name, String when, String condition)
{
  m_Name = name;
  m_When = when;
  m_Condition = condition;
}

public String getName()
{
  return m_Name;
}

public String getType()
{
  return m_When;
}

public String getValue()
{
  return m_Condition;
}

public void buildParameters(ArgumentMap map)
{
  // no parameters
}

public void setSchema(PushContext cxt, DataSchema schema)
{
  // ignore
}

public boolean accept(DataRecord record)
{
  // Because it accepts everything, the described condition has no effect on which records pass.
  return true;
}

} // class
