/*
 * Inverts another filter. Every call except accept and getType is forwarded unchanged to the
 * wrapped filter, so it shares that filter's name, value, parameters and schema binding. The type
 * puts 'Not ' in front of the wrapped type, so More Than becomes Not More Than, which is the form
 * the When names use.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;

public class NotWrapper implements Filter
//=======================================
{
private Filter m_Filter;

public static final String TYPE = "Not ";

public NotWrapper(Filter f)
{
  m_Filter = f;
}

public String getName()
{
  return m_Filter.getName();
}

public String getType()
{
  return TYPE + m_Filter.getType();
}

public String getValue()
{
  return m_Filter.getValue();
}

public void buildParameters(ArgumentMap map)
{
  m_Filter.buildParameters(map);
}

public void setSchema(PushContext cxt, DataSchema schema) throws DataException
{
  m_Filter.setSchema(cxt, schema);
}

public boolean accept( DataRecord record )
//----------------------------------------
{
  // Negation also flips the wrapped filter's reject cases: a null cell that MoreThanFilter rejects
  // is accepted here.
  return !m_Filter.accept( record );
}

public Filter getWrappedFilter()
//------------------------------
{
  return m_Filter;
}

}
