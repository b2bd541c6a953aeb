/*
 * Accepts a record when its value in the named column is null. setSchema resolves the column index
 * from the schema, and accept then reads the cell at that index.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;

public class NullFilter implements Filter
//-----------------------------------
{

protected final String m_Name;
protected int m_Index;
public static final String TYPE = "Null";

public NullFilter(String name)
{
  m_Name = name;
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
  // There is no comparison value, so the value is reported as an empty string.
  return "";
}

public void buildParameters(ArgumentMap map)
{
  // no parameters
}

public void setSchema(PushContext cxt, DataSchema schema)
{
  m_Index = schema.getColumnIndex(m_Name);
}

public boolean accept( DataRecord record )
//----------------------------------------
{
  // A column missing from the schema (negative index) lets every record through instead of
  // rejecting all of them.
  if (m_Index < 0) { return true; }

  Object data = record.getData( m_Index );
  return data == null;

}

} // class
