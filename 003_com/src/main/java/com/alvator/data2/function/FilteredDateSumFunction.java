/*
 * Sums one column of records, counting only records whose date passes the subclass's valid test.
 * Each update takes a DataRecord, resolves the value column by name and the date column by type on
 * first use, and hands the value to an internal Sum when valid accepts the record's date. The
 * result and result type come from that Sum. Subclasses supply valid and clone and may read
 * m_CurrentDate, which reset sets to the current time.
 */
package com.alvator.data2.function;

import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Base Class to perform a filtered numeric sum when evaluated against a date.
 * Given a list of data, each element of the data array is evaulated against a
 * Date using method valid(Date).
 */
public abstract class FilteredDateSumFunction implements RecordFunction {

    @Override
    public abstract Object clone();

    /**
     * Valid function to filter a column value.
     * 
     * @param date
     * @return boolean
     */
    public abstract boolean valid(Date date);

    protected FilteredDateSumFunction() {
    }

    @Override
    public void setColumnName(String name) {
        m_ColumnName = name;
    }

    @Override
    public void setColumnIndex(int idx) {
        m_ColumnIndex = idx;
    }

    @Override
    public Object getResult() {
        return m_Sum.getResult();
    }

    @Override
    public DataType getResultType(DataType in) {
        return m_Sum.getResultType(in);
    }

    @Override
    public void reset() {
        m_Sum.reset();
        // m_CurrentDate then stays fixed until the next reset, so a subclass reading it sees the
        // same moment for every record in a group.
        m_CurrentDate = new Date();
    }

    @Override
    public void update(Object o) {
        if (!(o instanceof DataRecord)) {
            throw new IllegalArgumentException("DataRecord required");
        }
        DataRecord rec = (DataRecord) o;
        // Only whole records are accepted. Both indexes start at -2, meaning unresolved; they are
        // looked up from the first record's schema and then reused, so later records are taken to
        // share that layout.
        if (m_ColumnIndex == -2) {
            DataSchema schema = rec.getSchema();
            m_ColumnIndex = schema.getColumnIndex(m_ColumnName);
        }
        if (m_DateIndex == -2) {
            DataSchema schema = rec.getSchema();
            m_DateIndex = getDateIndex(schema);
        }
        // A date index of -1 means the schema has no DATE or TIMESTAMP column, and then nothing is
        // summed.
        if (m_ColumnIndex >= 0 && m_DateIndex >= 0) {
            Object[] data = rec.getData();
            // The cast requires that column to hold a Date or null; a null date is passed to valid
            // as it is.
            Date d = (Date) data[m_DateIndex];
            if (valid(d)) {
                m_Sum.update(data[m_ColumnIndex]);
            }
        }
    }

    @Override
    public void update(Object[] o) {
        for (int i = 0; i < o.length; i++) {
            update(o[i]);
        }
    }

    // Helper Methods.
    private int getDateIndex(DataSchema schema) {
        // Among DATE and TIMESTAMP columns, picks the one whose name sorts first by
        // String.compareTo; with date columns "Shipped" and "Ordered", "Ordered" is chosen.
        List<SchemaItem> sis = new ArrayList<>();

        int count = schema.getColumnCount();
        for (int i = 0; i < count; i++) {
            DataType dt = schema.getColumnType(i);
            if (dt == DataType.DATE || dt == DataType.TIMESTAMP) {
                sis.add(new SchemaItem(i, schema.getColumnName(i)));
            }
        }
        if (sis.isEmpty()) {
            return -1;
        }

        Collections.sort(sis);
        return sis.get(0).idx;
    }

    @Override
    public boolean equals(Object o) {
        return (o != null) && (o.getClass() == getClass());
    }

    private String m_ColumnName;
    private int m_DateIndex = -2;
    private int m_ColumnIndex = -2;
    private Sum m_Sum = new Sum();

    protected Date m_CurrentDate = new Date();

    /**
     * Internal class to support helper method.
     */
    private static class SchemaItem implements Comparable<SchemaItem> {
        public final int idx;
        public final String name;

        public SchemaItem(int idx, String name) {
            this.idx = idx;
            this.name = name;
        }

        @Override
        public int compareTo(SchemaItem o) {
            return name.compareTo(o.name);
        }
    }

}
