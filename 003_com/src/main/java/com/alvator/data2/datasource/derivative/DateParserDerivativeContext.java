/*
 * Parses one string column into a Date for each parent record, using the pattern from the
 * derivative. startData resolves the column position in the input and output schemas, setData
 * parses the current record, and getData writes the result. Each record yields exactly one virtual
 * row.
 */
package com.alvator.data2.datasource.derivative;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Context for date parser derivative.
 */
class DateParserDerivativeContext implements DerivativeContext {
    public DateParserDerivativeContext(DateParserDerivative d) {
        m_Derivative = d;
        // An invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException, so the error shows up when the context is created.
        m_InDateFormat = new SimpleDateFormat(m_Derivative.m_ParseDateFormat);
    }

    @Override
    public void startData(PushContext cxt, DataSchema inSchema, DataSchema outSchema)
        throws DataException {
        m_InIdx = inSchema.getColumnIndex(m_Derivative.m_ColumnName);
        // The same column name is looked up in both schemas, because the derived column reuses the
        // source name.
        m_OutIdx = outSchema.getColumnIndex(m_Derivative.m_ColumnName);
    }

    @Override
    public void setData(DataRecord rec) {
        try {
            // A null or non-String value, or text the pattern cannot parse from its start, lands
            // in the catch, which stores null and logs the error instead of failing the push.
            m_InDate = m_InDateFormat.parse((String)rec.getData(m_InIdx));
        } catch (Exception e) {
            m_InDate = null;
            m_Log.error("Error in parsing date from parent column.", e);
        }
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public void getData(int row, Object[] data) throws DataException {
        // Writes the value from the latest setData call, which is null if that parse failed.
        data[m_OutIdx] = m_InDate;
    }

    @Override
    public void endData() {
    }

    private final DateParserDerivative m_Derivative;
    private final SimpleDateFormat m_InDateFormat;
    private Date m_InDate;
    private int m_InIdx;
    private int m_OutIdx;

    private final static Logger m_Log = Logger.getLogger(DateParserDerivativeContext.class);
}
