/*
 * Accepts records whose cell in a named column lies within a range written as min~max, split at
 * the last tilde. setSchema builds the bounds as a negated Less Than on min and a negated More
 * Than on max and binds both to the schema; accept requires both to hold. For example, 10~20
 * accepts a cell of 10, because not (10 < 10) is true.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;

import org.apache.log4j.Logger;

public class InRangeFilter implements Filter {

  public static final String TYPE = "In Range";

  public InRangeFilter(String name, String value) {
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

  public void setSchema(PushContext cxt, DataSchema schema)
    throws DataException {
    String value = cxt.substitute(m_Value);
    m_Index = schema.getColumnIndex(m_Name);
    // Splitting at the last tilde lets min itself contain a tilde. A value with no tilde, or with
    // one only at position zero, is treated as malformed.
    int idx = value.lastIndexOf("~");
    if (idx > 0) {
      String first = value.substring(0, idx);

      String last = value.substring(idx + 1);
      m_First = new NotWrapper(new LessThanFilter(m_Name, first));
      m_Last= new NotWrapper(new MoreThanFilter(m_Name, last));

      // Each bound finds the column and parses its own text for the column type, so min and max
      // are parsed like any other comparison value.
      m_First.setSchema(cxt, schema);
      m_Last.setSchema(cxt, schema);
    }
    else {
      m_Log.warn("In Range Filter syntax should be min~max: " + value);
      m_First = null;
      m_Last = null;
    }
  }

  public boolean accept(DataRecord rec) {
    // With malformed syntax, every record is rejected. So is a record whose column is missing or
    // whose cell is empty or not comparable, which the negated bounds would both accept.
    if (m_First == null || m_Last == null || m_Index < 0 || !(rec.getData(m_Index) instanceof Comparable)) {
      return false;
    }
    return m_First.accept(rec) && m_Last.accept(rec);
  }

  protected Filter m_First;
  protected Filter m_Last;
  protected int m_Index;
  protected final String m_Name;
  protected final String m_Value;
  private static final Logger m_Log = Logger.getLogger(InRangeFilter.class);
}
