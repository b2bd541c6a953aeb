/*
 * Accepts records whose date cell, read through a Calendar, has one exact value in a single
 * Calendar field, such as the month or the year. An empty cell is rejected.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;

import java.util.Calendar;
import java.util.Date;

public class DateFilter implements Filter {

  public static final String TYPE = "Date";

  /**
   * field is passed to Calendar.get, so it must be a Calendar field constant, and value is
   * compared with that field exactly; for MONTH, January is 0.
   */
  public DateFilter(String name, int field, int value) {
    m_Name = name;
    m_Field = field;
    m_Value = value;
    m_Calendar = Calendar.getInstance();
  }

  public String getName() {
    return m_Name;
  }

  public String getType() {
    return TYPE;
  }

  public String getValue() {
    return String.valueOf(m_Value);
  }

  /**
   * No parameters: the field and the value are fixed integers, not substituted text.
   */
  public void buildParameters(ArgumentMap map) {
  }

  public void setSchema(PushContext cxt, DataSchema schema) {
    m_Index = schema.getColumnIndex(m_Name);
  }

  public boolean accept(DataRecord rec) {
    Object data = rec.getData(m_Index);
    if (data == null) {
      return false;
    }
    m_Calendar.setTime((Date) data);
    return m_Calendar.get(m_Field) == m_Value;
  }


  protected final String m_Name;
  protected final int m_Field;
  protected final int m_Value;
  protected final Calendar m_Calendar;
  protected int m_Index;
}
