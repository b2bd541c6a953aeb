/*
 * Keeps records whose column value, formatted as text by the schema, contains a match of a regular
 * expression. The expression may hold parameters: buildParameters registers them with the argument
 * map, and setSchema substitutes them through the push context and then compiles the pattern.
 * setSchema must therefore run before accept.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.PushContext;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegExpFilter implements Filter
//=========================================
{

protected final String m_Name;
protected final String m_RegExp;
protected Pattern m_Pattern;

protected DataSchema m_Schema;
protected DataType m_DataType;
protected int m_Index;

public static final String TYPE = "RegExp";
public static final String TYPE2 = "Matches";

public RegExpFilter(String name, String regexp)
//---------------------------------
{
  assert name != null;
  assert regexp != null;
  m_Name = name;
  m_RegExp = regexp;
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
  return m_RegExp;
}

public void buildParameters(ArgumentMap map)
{
  map.extractParameters( m_RegExp );
}

public void setSchema(PushContext cxt, DataSchema schema) throws DataException
//-----------------------------------------------------
{
  m_Schema = schema;
  m_Index = m_Schema.getColumnIndex( m_Name );
  if (m_Index >= 0) {
    // The type is looked up only for a known column; for a missing one, accept returns before it
    // needs the type.
    m_DataType = m_Schema.getColumnType( m_Index );
  }
  // Substitution happens here, not in the constructor, so getValue still returns the raw
  // expression with its parameter references.
  String regexp = cxt.substitute(m_RegExp);
  try {
    m_Pattern = Pattern.compile( regexp );
  }
  catch( PatternSyntaxException ex ) {
    // A malformed pattern makes schema binding fail, and the message shows the text after
    // substitution.
    throw new DataException("Error parsing pattern: " + regexp, ex);
  }
}

public boolean accept( DataRecord record )
//----------------------------------------
{
  if (m_Index < 0) {
    return true;
  }

  Object data = record.getData( m_Index );

  // A null cell never matches, while an unknown column accepts everything.
  if (data == null) { return false; }

  String value = m_Schema.format( m_DataType, data );
  // find, not matches, so the pattern may hit any part of the text: 'ab' accepts 'xaby'.
  return m_Pattern.matcher( value ).find();
}

} // class
