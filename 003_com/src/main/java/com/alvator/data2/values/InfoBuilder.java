/*
 * Collects statistics for one column while a data source streams records. startData resets all
 * counters and reads the column's type from the schema, processRecord updates them for each
 * record, and the ColumnInfo getters then report the totals. startData must run before any record
 * or getter, because the value map and schema are set only there. Each value is counted under its
 * formatted text, so distinct raw values that format alike share one count.
 */
package com.alvator.data2.values;

import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.function.Average;
import com.alvator.data2.function.Function;
import com.alvator.data2.function.Max;
import com.alvator.data2.function.Min;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds ColumnInfo
 */
public class InfoBuilder implements DataListener2, ColumnInfo {

  public InfoBuilder(IDataSource src, int col) {
    m_Column = col;
    m_DataSource = src;
  }

  // DATALISTENER
  @Override
  public void startData(IDataSource src) throws DataException {
    m_Map = new TreeMap<String, Long>();
    m_Schema = src.getSchema();
    m_Type = m_Schema.getColumnType(m_Column);
    m_RecordCount = 0;
    m_NullCount = 0;
    // Starting at Integer.MAX_VALUE lets the first string length replace it through Math.min.
    m_MinLength = Integer.MAX_VALUE;
    m_MaxLength = 0;
    m_Average.reset();
    m_Min.reset();
    m_Max.reset();
  }

  @Override
  public void endData(IDataSource src) throws DataException {}

  @Override
  public void startGroup(DataGroup group) throws DataException {}

  @Override
  public void endGroup(DataGroup group) throws DataException {}

  @Override
  public boolean processRecord(DataRecord record) throws DataException {
    // Every record counts toward the row total, nulls included; a null value changes nothing else.
    ++m_RecordCount;
    Object data = record.getData(m_Column);
    if (data == null) {
      ++m_NullCount;
    } else {
      // Lengths are measured on the formatted text; a value formatted as "abc" sets both bounds to
      // 3 on the first record.
      String value = m_Schema.format(m_Type, data);
      if (DataType.STRING == m_Type) {
        int len = value.length();
        m_MinLength = Math.min(m_MinLength, len);
        m_MaxLength = Math.max(m_MaxLength, len);
      } else if (m_Type.isNumeric()) {
        m_Average.update(data);
      }
      // Min and max take the raw value for every type and are formatted only when read.
      m_Min.update(data);
      m_Max.update(data);
      // Counts accumulate in a TreeMap, so getValues lists values sorted by their text.
      Long count = m_Map.get(value);
      if (count == null) {
        m_Map.put(value, 1L);
      } else {
        m_Map.put(value, count.longValue() + 1L);
      }
    }

    return true;
  }

  // COLUMNINFO
  @Override
  public Map<String,Long> getValues() {
    return m_Map;
  }

  @Override
  public long getRecordCount() {
    return m_RecordCount;
  }

  @Override
  public long getNullCount() {
    return m_NullCount;
  }

  @Override
  public DataType getType() {
    return m_Type;
  }

  @Override
  public int getMinLength() {
    // no string seen: no length
    return (m_MinLength == Integer.MAX_VALUE) ? 0 : m_MinLength;
  }

  @Override
  public int getMaxLength() {
    return m_MaxLength;
  }

  @Override
  public double getAverage() {
    return ((Number) m_Average.getResult()).doubleValue();
  }

  @Override
  public String getMin() {
    return m_Schema.format(m_Type, m_Min.getResult());
  }

  @Override
  public String getMax() {
    return m_Schema.format(m_Type, m_Max.getResult());
  }

  // DATASOURCE
  @Override
  public <T> T getAdapter(Class<T> cls) {
    // Only IDataSource is served, returning the source given to the constructor; any other class
    // yields null.
    if (cls == IDataSource.class) {
      return cls.cast(m_DataSource);
    }
    return null;
  }

  // ATTRIBUTES
  private final int m_Column;
  private IDataSource m_DataSource;
  private DataSchema  m_Schema;
  private DataType    m_Type;
  private Map<String,Long> m_Map;
  private long        m_RecordCount;
  private long        m_NullCount;
  private int         m_MinLength = Integer.MAX_VALUE;
  private int         m_MaxLength;
  private Function    m_Average = new Average();
  private Function    m_Min = new Min();
  private Function    m_Max = new Max();
}
