/*
 * Reads one result set column into the plain Java object used by data rows, choosing the JDBC
 * getter from a DataType id. Each handled type maps SQL NULL to null, and all date and time values
 * come back as java.util.Date.
 */
package com.alvator.data2.datasource.derivative.db;

import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.datasource.jdbc.StringCache;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class ResultSetUtil
{
    /**
     * rsi is the 1-based result set column and typeId picks the branch; strings pass through the
     * supplied cache.
     */
    public static Object getDataFromIndex(DataSchema schema, ResultSet rs, int rsi, int typeId, StringCache cache)
        throws SQLException
    {
        Object ret;

        switch (typeId) {
        case DataType.STRING_ID:
            {
                ret = cache.get(rs.getString(rsi));
            }
            break;
        case DataType.LONG_ID:
            {
                long no = rs.getLong(rsi);                
                // getLong returns 0 for SQL NULL, so wasNull is consulted only when the value is
                // 0; a stored 0 still gives Long 0, while NULL gives null.
                if (no == 0L && rs.wasNull()) {
                    ret = null;
                }
                else {
                    ret = Long.valueOf(no);
                }
            }
            break;
        case DataType.DOUBLE_ID:
            {
                double d = rs.getDouble(rsi);
                if (d == 0d && rs.wasNull()) {
                    ret = null;
                }
                else {
                    ret = Double.valueOf(d);
                }
            }
            break;
        case DataType.BYTE_ARRAY_ID:
            {
                ret = rs.getBytes(rsi);                
            }
            break;
        // If reading the column as a date throws, it is read again as a timestamp and converted by
        // its millisecond value.
        case DataType.DATE_ID:
            {
                Date date = null;
                try {
                    date = rs.getDate(rsi);
                    if (date == null) {
                        ret = null;
                    }
                    else {
                        ret = new java.util.Date(date.getTime());
                    }
                }
                catch(SQLException ex) {                    
                    m_Log.warn("Error reading date: "+ex);
                    Timestamp timestamp = rs.getTimestamp(rsi);
                    if (timestamp == null) {
                        ret = null;
                    }
                    else {
                        ret = new java.util.Date(timestamp.getTime());
                    }
                }
            }
            break;
        case DataType.TIME_ID:
            {
                Time time = rs.getTime(rsi);
                if (time == null) {
                    ret = null;
                }
                else {
                    ret = new java.util.Date(time.getTime());
                }
            }
            break;
        case DataType.TIMESTAMP_ID:
            {
                Timestamp timestamp = rs.getTimestamp(rsi);
                if (timestamp == null) {
                    ret = null;
                }
                else {
                    ret = new java.util.Date(timestamp.getTime());
                }
            }
            break;
        case DataType.BOOLEAN_ID:
            {
                boolean b = rs.getBoolean(rsi);                
                // Same NULL check as the numeric cases: false is ambiguous, so wasNull decides
                // between false and null.
                if (!b && rs.wasNull()) {
                    ret = null;
                }
                else {
                    ret = b;
                }
            }
            break;
        case DataType.DECIMAL_ID:
            {
                ret = rs.getBigDecimal(rsi);
            }
            break;
        // Unhandled type ids are logged with their type name and read as null.
        default:
            {
                m_Log.warn("getData can't read type "+DataType.getInstance(typeId).getTypeName());
                ret = null;
            }
            break;
        }

        return ret;
    }

    private static final Logger m_Log = Logger.getLogger(ResultSetUtil.class);
}
