/*
 * Supplies the rows of a secondary source for a cross join. startData caches the secondary source
 * as a table and maps each output column to its secondary column. getRowCount then reports that
 * table's size, and getData copies one table row into the output array. endData drops the table,
 * so the other calls need startData first.
 */
package com.alvator.data2.datasource.derivative;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataTable;
import com.alvator.data2.PushContext;

/**
 * Derivative context for CrossJoinDerivative.
 */
class CrossJoinDerivativeContext implements DerivativeContext {
    public CrossJoinDerivativeContext(CrossJoinDerivative d) {
        m_Derivative = d;
    }

    @Override
    public void startData(PushContext cxt, DataSchema inSchema, DataSchema outSchema)
        throws DataException {
        m_Table = DataTable.build(cxt, m_Derivative.m_SecondarySource);

        DataSchema secondarySchema = m_Derivative.m_SecondarySchema;
        int prefixLen = m_Derivative.m_Prefix.length();

        // Build the column offsets.
        m_SecondaryOffsets = new int[m_Derivative.getColumnCount()];
        m_OutOffsets = new int[m_Derivative.getColumnCount()];
        for (int i=0; i<m_OutOffsets.length; i++) {
            String colName = m_Derivative.getColumnName(i);
            // Strips the prefix to recover the secondary column name; with prefix "sec_",
            // "sec_Amount" becomes "Amount", and an empty prefix leaves the name unchanged.
            String shortName = colName.substring(prefixLen);
            m_SecondaryOffsets[i] = secondarySchema.getColumnIndex(shortName);
            // The prefixed name is looked up in the output schema, where the derived columns are
            // appended.
            m_OutOffsets[i] = outSchema.getColumnIndex(colName);
        }
    }

    @Override
    public void setData(DataRecord rec) {
        // This is a cross join, so row offset is only thing that
        // matters.
    }

    @Override
    public int getRowCount() {
        // The inner loop runs once per secondary row, so the output has parent rows times
        // secondary rows.
        return m_Table.getRecordCount();
    }

    @Override
    public void getData(int row, Object[] data) throws DataException {
        // Pick up the data from the secondary data table.
        DataRecord record = m_Table.getRecord(row);
        Object[] rec = record.getData();

        for (int i=0; i<m_OutOffsets.length; i++) {
            // Only mapped positions are written, so any other slots in data keep whatever the
            // caller put there.
            data[m_OutOffsets[i]] = rec[m_SecondaryOffsets[i]];
        }
    }

    @Override
    public void endData() {
        m_Table = null;
    }

    private final CrossJoinDerivative m_Derivative;
    protected DataTable m_Table;

    protected int[] m_OutOffsets;
    protected int[] m_SecondaryOffsets;
}
