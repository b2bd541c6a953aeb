/*
 * Accepts records whose cell in a named column appears among the values of a column in another
 * data source. The condition has the form source:column, split at the last colon. setSchema looks
 * the source up through the data source manager and pushes it into a SetExtractor built with that
 * column's index, keeping the set it returns. accept then does one set lookup per record.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.arch.Elixir;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.util.StrBuffer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class InDataSetFilter implements Filter {

  public static final String TYPE = "In DataSet";

  public InDataSetFilter(String name, String value) {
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
  
  public String getDataSourceName() {
    // Example: a:b:code gives source name a:b. A value with no colon, or with one only at position
    // zero, gives the empty string.
    int idx = m_Value.lastIndexOf(":");
    if (idx > 0) {
      return m_Value.substring(0, idx);
    } 
    return "";
  }

  public void setSchema(PushContext cxt, DataSchema schema)
    throws DataException {
    String value = cxt.substitute(m_Value);
    int idx = value.lastIndexOf(":");
    // The old set is cleared before each lookup; if the value has no colon after its first
    // character, nothing refills it.
    m_Set.clear();
    if (idx > 0) {
      String name = value.substring(0, idx);
      String col = value.substring(idx + 1);
      m_Index = schema.getColumnIndex(m_Name);
      if (m_Index >= 0) {
        // The manager is obtained from Elixir by class. The other source is pushed with this same
        // context, so its parameters are substituted the same way.
        DataSourceManager dsm = Elixir.get(DataSourceManager.class);
        IDataSource src = dsm.getDataSource(dsm, name);
        if (src != null) {
          int colIdx = src.getSchema().getColumnIndex(col);
          if (colIdx >= 0) {
            SetExtractor ext = new SetExtractor(colIdx);
            src.pushTo(cxt, ext);
            m_Set = ext.getSet();
          }
          else {
            String cols = getCols(src.getSchema());
            m_Log.warn("Can't locate index of " + col + " in " + cols);
            // A missing column or a missing source logs a warning and leaves an empty set, so no
            // record is accepted.
            m_Set = Collections.emptySet();
          }
        }
        else {
          m_Log.warn("Can't locate datasource " + name + " (" + value + ")");
          m_Set = Collections.emptySet();
        }
      }
    }
  }

  private static String getCols(DataSchema schema) {
    StrBuffer sb = new StrBuffer();
    sb.append("[");

    int len = schema.getColumnCount();
    for (int i = 0; i < len; ++i) {
      sb.append(schema.getColumnName(i));
      if (i < len - 1) {
        sb.append(",");
      }
    }
    sb.append("]");
    return sb.toString();
  }

  public boolean accept(DataRecord rec) {
    return m_Set.contains(rec.getData(m_Index));
  }

  protected final String m_Name;
  protected final String m_Value;
  protected int m_Index;
  protected Set<Object> m_Set = new HashSet<Object>();
  private static final Logger m_Log = Logger.getLogger(InDataSetFilter.class);
}
