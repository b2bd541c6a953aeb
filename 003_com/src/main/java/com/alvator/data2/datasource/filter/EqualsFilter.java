/*
 * Accepts records whose cell in a named column equals a value parsed from text for that column's
 * type. setSchema finds the column and parses the substituted value once. accept then compares
 * each cell with that value, widening numbers to Double on both sides.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.PushContext;

public class EqualsFilter implements Filter {

  public static final String TYPE = "Equals";

  public EqualsFilter(String name, String value) {
    assert name != null;
    m_Name = name;
    m_Value = value;
  }

  public String getName() {
    return m_Name;
  }

  public String getType() {
    return TYPE;
  }

  public String getValue() {
    return m_Value;
  }

  public void buildParameters(ArgumentMap map) {
    map.extractParameters(m_Value);
  }

  public void setSchema(PushContext cxt, DataSchema schema) throws DataException {
    m_Index = schema.getColumnIndex(m_Name);
    if (m_Index >= 0) {
      DataType type = schema.getColumnType(m_Index);
      m_Test = schema.parse(type, cxt.substitute(m_Value));
      // A parsed value that is not Comparable is kept as parsed and compared with equals
      // unchanged.
      if (m_Test instanceof Comparable) {
        m_Test = ComparatorFilter.ensureNumberIsDouble((Comparable) m_Test);
      }
    }
  }

  public boolean accept(DataRecord rec) {
    if (m_Index < 0) {
      return false;
    }
    Object data = rec.getData(m_Index);
    if (data == null) {
      // An empty cell matches only when the parsed test value is also null.
      return m_Test == null;
    }
    if (data instanceof Comparable) {
      data = ComparatorFilter.ensureNumberIsDouble((Comparable) data);
    }
    return data.equals(m_Test);
  }


  protected final String m_Name;
  protected final String m_Value;
  protected int m_Index;
  protected Object m_Test;
}
