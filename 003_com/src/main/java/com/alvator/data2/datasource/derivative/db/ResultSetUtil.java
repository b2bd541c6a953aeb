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
     * Reads 1-based column rsi as the Java value for DataType id typeId, or null when the column
     * is SQL NULL. Unknown ids log a warning and return null.
     */
    public static Object getDataFromIndex(DataSchema schema, ResultSet rs, int rsi, int typeId, StringCache cache)
        throws SQLException
    {
        Object ret;

        switch (typeId) {
        case 2:
            {
                ret = cache.get(rs.getString(rsi));
            }
            break;
        case 8:
            {
                long no = rs.getLong(rsi);                
                // getLong returns 0 for SQL NULL. wasNull tells NULL apart from a real 0 and only
                // needs checking when 0 comes back.
                if (no == 0L && rs.wasNull()) {
                    ret = null;
                }
                else {
                    ret = Long.valueOf(no);
                }
            }
            break;
        case 6:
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
        case 17:
            {
                ret = rs.getBytes(rsi);                
            }
            break;
        case 4:
            {
                Date date = null;
                try {
                    // If the driver refuses getDate on this column, it is read again as a
                    // timestamp. Both paths yield java.util.Date.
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
        case 12:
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
        case 13:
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
        case 3:
            {
                boolean b = rs.getBoolean(rsi);                
                // getBoolean returns false for SQL NULL, so wasNull is only checked on false.
                if (!b && rs.wasNull()) {
                    ret = null;
                }
                else {
                    ret = b;
                }
            }
            break;
        case 18:
            {
                ret = rs.getBigDecimal(rsi);
            }
            break;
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
