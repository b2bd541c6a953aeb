/*
 * Base class for filters that compare one named column with a fixed value. The value text is
 * parsed once per schema into a Comparable test value, and subclasses compare each record's cell
 * against it in accept. setSchema must run before accept, because it sets both the column index
 * and the test value.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.PushContext;

public abstract class ComparatorFilter implements Filter {

  public ComparatorFilter(String name, String value) {
    assert name != null;
    assert value != null;
    m_Name = name;
    m_Value = value;
  }

  public String getName() {
    return m_Name;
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
      m_Test = (Comparable) schema.parse(type, cxt.substitute(m_Value));
      // Both this value and each cell are widened this way, so compareTo never sees two different
      // Number classes. For example, Integer 5 becomes 5.0.
      m_Test = ensureNumberIsDouble(m_Test);
    }
  }

  protected static Comparable ensureNumberIsDouble(Comparable c) {
    if (c instanceof Number && ! (c instanceof Double)) {
      c = new Double(((Number) c).doubleValue());
    }
    return c;
  }

  public abstract boolean accept(DataRecord rec);


  protected final String m_Name;
  protected final String m_Value;
  protected int m_Index;
  protected Comparable m_Test;
}
