/*
 * Builds a DataTable row by row. appendRecord adds an empty DataRecord sized to the schema and
 * makes it current. put and get act on the current record by index or column name, and
 * setCurrentIndex and next move among records already added. put or get before any appendRecord or
 * setCurrentIndex fails, because no current record exists yet.
 */
package com.alvator.data2;

import java.util.ArrayList;
import java.util.List;

public class TableBuilder {

    public TableBuilder(String name, DataSchema schema) {
        m_Name = name;
        m_Schema = schema;
    }
    
    public int getRecordCount() {
        return m_Records.size();
    }
    
    public void setCurrentIndex(int idx) {
        // Valid indexes are 0 to size-1; on an empty builder every index throws, with the message
        // range "0--1".
        if((idx >= 0) && (idx < m_Records.size())) {
            m_CurrentIndex = idx;
            m_Record = m_Records.get(m_CurrentIndex);
        } else {
            throw new IndexOutOfBoundsException("index " + idx + " not in range 0-" + (m_Records.size() - 1));
        }
    }

    public int getCurrentIndex() {
        return m_CurrentIndex;
    }
    
    public boolean hasNext() {
        // True when the current record is not the last: with 3 records at index 0 it is true,
        // right after appendRecord it is false, and on an empty builder 0 < -1 is false.
        return m_CurrentIndex < (m_Records.size() - 1);
    }

    public void next() {
        if(hasNext()) {
            m_CurrentIndex++;
            m_Record = m_Records.get(m_CurrentIndex);
        } else {
            throw new IndexOutOfBoundsException("No more records available");
        }
    }

    public void appendRecord() {
        // The new record starts with every column null and becomes the current one at the end of
        // the list.
        m_Record = new DataRecord(m_Schema, new Object[m_Schema.getColumnCount()]);
        m_CurrentIndex = m_Records.size();
        m_Records.add(m_Record);
    }
    
    public void put(String name, Object value) {
        // The name is resolved through the schema's column index, so it must match a schema
        // column.
        put(m_Schema.getColumnIndex(name), value);
    }

    public void put(int idx, Object value) {
        m_Record.setData(idx, value);
    }

    public Object get(String name) {
        return get(m_Schema.getColumnIndex(name));
    }

    public Object get(int idx) {
        return m_Record.getData(idx);
    }
    
    public DataTable getTable() {
        // The array holds the same DataRecord objects, so later puts through this builder show up
        // in tables already returned.
        DataRecord[] recs = new DataRecord[m_Records.size()];
        m_Records.toArray(recs);
        return new DataTable(m_Name, m_Schema, recs);
    }
    
    private final String m_Name;
    private final DataSchema m_Schema;
    private final List<DataRecord> m_Records = new ArrayList<DataRecord>();
    
    /**
     * Null until appendRecord or setCurrentIndex selects a record.
     */
    private DataRecord m_Record;
    private int m_CurrentIndex;
}
