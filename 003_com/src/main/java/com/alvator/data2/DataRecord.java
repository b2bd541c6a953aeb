/*
 * One row of values laid out by a DataSchema: slot i of the data array holds the value for schema
 * column i, and that column's DataType sizes, writes, reads and formats it, while equality and
 * hashing look only at the values.
 */
package com.alvator.data2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataRecord {
  /**
   * Leaves the data array null, so setData must be called before read, clone, equals or any
   * indexed access.
   */
  public DataRecord(DataSchema schema) {
    assert (schema != null) : "schema is null";
    m_Schema = schema;
  }

  public DataRecord(DataSchema schema, Object[] data) {
    assert (schema != null) : "schema is null";
    m_Schema = schema;
    setData(data);
  }

  /**
   * Copies the array but not its elements, so both records share the schema and the value objects.
   */
  public Object clone() {
    var dr = new DataRecord(m_Schema);
    dr.m_Data = new Object[m_Data.length];
    System.arraycopy(m_Data, 0, dr.m_Data, 0, m_Data.length);
    return dr;
  }

  public DataSchema getSchema() {
    return m_Schema;
  }

  /**
   * The caller's array becomes the record's storage without a copy, and the length check runs only
   * with assertions enabled.
   */
  public void setData(Object[] data) {
    assert data.length == m_Schema.getColumnCount();
    m_Data = data;
  }

  public void setData(DataSchema schema, Object[] data) {
    m_Schema = schema;
    m_Data = data;
  }

  /**
   * Shares the other record's array, so later setData(idx, o) calls on either record show in both.
   */
  public void setData(DataRecord record) {
    m_Schema = record.m_Schema;
    m_Data = record.m_Data;
  }

  public Object[] getData() {
    return m_Data;
  }

  public Object getData(int idx) {
    return m_Data[idx];
  }

  public void setData(int idx, Object o) {
    m_Data[idx] = o;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof DataRecord)) {
      return false;
    }
    var rec = (DataRecord) other;
    if (m_Data.length != rec.m_Data.length) {
      return false;
    }
    for (int i = 0; i < m_Data.length; i++) {
      if (!equal(m_Data[i], rec.m_Data[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * XOR of element hashes, seeded with the length and skipping nulls, so element order does not
   * change it; for example, {1L, null} gives 2 ^ 1 = 3.
   */
  @Override
  public int hashCode() {
    int ret = m_Data.length;
    for (int i = 0; i < m_Data.length; i++) {
      if (m_Data[i] != null) {
        ret ^= m_Data[i].hashCode();
      }
    }
    return ret;
  }

  public int writeLength() {
    int len = 0;
    var items = m_Schema.m_Items;
    for (int i = 0; i < items.length; i++) {
      len += items[i].type.writeLength(m_Data[i]);
    }
    return len;
  }

  public void write(DataOutputStream dos) throws IOException {
    var items = m_Schema.m_Items;
    for (int i = 0; i < items.length; i++) {
      items[i].type.write(dos, m_Data[i]);
    }
  }

  /**
   * The stream holds no column count or header, so this must run on a record whose schema matches
   * the writer's and whose array already has that many slots.
   */
  public void read(DataInputStream dis) throws IOException {
    var items = m_Schema.m_Items;
    for (int i = 0; i < items.length; i++) {
      m_Data[i] = items[i].type.read(dis);
    }
  }

  private static boolean equal(Object o1, Object o2) {
    if (o1 == null) {
      return o2 == null;
    }
    return o1.equals(o2);
  }

  /**
   * Each value goes through the schema's format, so with LONG and STRING columns the data {5L,
   * null} prints as [5,].
   */
  @Override
  public String toString() {
    var sb = new StringBuilder();
    sb.append('[');
    for (int i = 0; i < m_Data.length; i++) {
      sb.append(m_Schema.format(m_Schema.getColumnType(i), m_Data[i]));
      if (i < m_Data.length - 1) {
        sb.append(',');
      }
    }
    sb.append(']');
    return sb.toString();
  }

  ///////////////////////////////////////////////////////////////////////////////
  protected DataSchema m_Schema;
  protected Object[] m_Data;
}
