/*
 * A filter that passes every record and takes no part in parameter building or schema binding. It
 * only reports the name and value it was built with, under the type None.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;

public class NoneFilter implements Filter
//--------------------------------------
{

protected final String m_Name;
protected final String m_Value;
public static final String TYPE = "None";

public NoneFilter(String name, String value)
{
  m_Name = name;
  m_Value = value;
}

public String getName()
{
  return m_Name;
}

public String getType()
{
  return TYPE;
}

public String getValue()
{
  return m_Value;
}

public void buildParameters(ArgumentMap map)
{
  // no parameters
}

public void setSchema(PushContext cxt, DataSchema schema)
{
  // ignore
}

/**
 * Returns true without reading the record, so the filter never removes anything, whatever the
 * schema.
 */
public boolean accept(DataRecord record)
{
  return true;
}

} // class
