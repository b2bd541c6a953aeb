/*
 * Describes one TIMESTAMP column that shares its name with the source string column it is parsed
 * from. The pattern is kept for each context to build its own date format when init is called for
 * a push.
 */
package com.alvator.data2.datasource.derivative;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataType;
import com.alvator.data2.PushContext;

/**
 * This derivative converts datetime string to TIMESTAMP
 * in different formats.
 */
public final class DateParserDerivative implements Derivative {

    public DateParserDerivative(String columnName, String parseDateFormat) {
        m_ColumnName = columnName;
        m_ParseDateFormat = parseDateFormat;
    }

    @Override
    public int getColumnCount() {
        // There is always a single derived column, so idx is ignored here and in the name and type
        // getters.
        return 1;
    }

    @Override
    public String getColumnName(int idx) {
        return m_ColumnName;
    }

    @Override
    public DataType getColumnType(int idx) {
        return DataType.TIMESTAMP;
    }

    @Override
    public DerivativeContext init(PushContext cxt) {
        // A fresh context per push gives each push its own SimpleDateFormat instance.
        return new DateParserDerivativeContext(this);
    }

    @Override
    public void getParameters(ArgumentMap map) {
        // No parameters;
    }

    protected final String m_ColumnName;
    protected final String m_ParseDateFormat;
}
