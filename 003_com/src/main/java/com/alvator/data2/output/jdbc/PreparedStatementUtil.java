/*
 * Binds values of the data model's types into JDBC PreparedStatement parameters. getSQLType turns
 * a DataType id into a java.sql.Types code, and update uses that code whenever it binds SQL NULL:
 * for null values, for byte-array values that are not byte[], and for values whose class does not
 * fit the declared type.
 */
package com.alvator.data2.output.jdbc;

import com.alvator.data2.DataType;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import org.apache.log4j.Logger;

public class PreparedStatementUtil {
    
    /**
     * Maps a type id to its java.sql.Types code; UNKNOWN, STRING and any id not listed here all
     * map to VARCHAR.
     */
    public static int getSQLType(DataType type) {
        switch (type.getTypeId()) {
        case DataType.DECIMAL_ID:
            return Types.DECIMAL;
        case DataType.BYTE_ARRAY_ID:
            return Types.BINARY;
        case DataType.BOOLEAN_ID:
            return Types.BOOLEAN;
        case DataType.DATE_ID:
            return Types.DATE;
        case DataType.DOUBLE_ID:
            return Types.DOUBLE;
        case DataType.UNKNOWN_ID:
            return Types.VARCHAR;
        case DataType.LONG_ID:
            return Types.BIGINT;
        case DataType.STRING_ID:
            return Types.VARCHAR;
        case DataType.TIME_ID:
            return Types.TIME;
        case DataType.TIMESTAMP_ID:
            return Types.TIMESTAMP;
            
        }
        // default to VARCHAR
        return Types.VARCHAR;
    }
    
    /**
     * Binds value at parameter zeroBasedIdx of ps according to type. Failed casts are logged and
     * bound as NULL instead of being thrown, while SQLExceptions from the setters reach the
     * caller.
     */
    public static void update (PreparedStatement ps,
            int zeroBasedIdx, DataType type, Object value) 
            throws SQLException {
        // JDBC parameters count from 1, so index 0 binds the first placeholder.
        int idx = zeroBasedIdx + 1;
        if (value == null) {
            // For example, a null of type LONG binds as setNull(idx, Types.BIGINT).
            ps.setNull(idx, getSQLType(type));
            return;
        }
        try {
            switch (type.getTypeId()) {
            case DataType.DECIMAL_ID:
                ps.setBigDecimal(idx, (BigDecimal)value);
                break;
    
            // Only a byte[] is streamed. Any other value logs a warning and binds a typed SQL
            // NULL.
            case DataType.BYTE_ARRAY_ID:
                if (value instanceof byte[])  {
                    byte[] byteVal = (byte[])value;
                    ps.setBinaryStream (idx, 
                            new ByteArrayInputStream(byteVal), 
                            byteVal.length);
                } else {
                    m_Log.warn("Unsupported byte array data type: " +
                            value.getClass());
                    ps.setNull(idx, getSQLType(type));
                }
                break;
    
            case DataType.BOOLEAN_ID:
                ps.setBoolean(idx, (Boolean)value);
                break;
    
            case DataType.DATE_ID:
                // Any java.util.Date is accepted and its millisecond value is rewrapped as
                // java.sql.Date; the TIME and TIMESTAMP cases below do the same with Time and
                // Timestamp.
                Date d = (Date)value;
                java.sql.Date sqlDate = new java.sql.Date(d.getTime());
                ps.setDate(idx, sqlDate);
                break;
    
            case DataType.DOUBLE_ID:
                // Any Number fits: an Integer 5 binds as 5.0 here and as 5L in the LONG case.
                ps.setDouble(idx, ((Number)value).doubleValue());
                break;
    
            case DataType.UNKNOWN_ID:
                // String.valueOf accepts any object, so this case cannot raise ClassCastException.
                ps.setString(idx, String.valueOf(value));
                break;
    
            case DataType.LONG_ID:
                ps.setLong(idx, ((Number)value).longValue());
                break;
    
            case DataType.STRING_ID:
                ps.setString(idx, (String)value);
                break;
    
            case DataType.TIME_ID:
                Date d2 = (Date)value;
                Time sqlTime = new Time(d2.getTime());
                ps.setTime(idx, sqlTime);
                break;
    
            case DataType.TIMESTAMP_ID:
                Date d3 = (Date)value;
                Timestamp sqlTS = new Timestamp(d3.getTime());
                ps.setTimestamp(idx, sqlTS);
                break;
    
            }
        } catch (ClassCastException ex) {
            // For example, a String "abc" given for a DECIMAL column fails the BigDecimal cast, is
            // logged, and binds as a DECIMAL NULL.
            m_Log.error ("ClassCastException: data \"" + value +
                    "\" is not supported as a " + 
                    type.getTypeName(), ex);
            ps.setNull(idx, getSQLType(type));
        }
    }
    
    private static final Logger m_Log = 
            Logger.getLogger(PreparedStatementUtil.class);
}
