/*
 * Defines a fixed set of singleton data types and looks them up by numeric id or by name. Each
 * concrete type supplies its id, its name, value narrowing, an ordering through compare, a default
 * value and a binary write and read pair. Each instance registers itself by name in a shared map
 * while the class's static fields are initialised. A static block then adds extra names such as
 * "Integer" that resolve to an existing type. Unknown names fall back to UNKNOWN with an error
 * logged, while ids index straight into a table in which several ids share one type.
 */
package com.alvator.data2;

import com.alvator.data2.types.BooleanDataType;
import com.alvator.data2.types.ByteArrayDataType;
import com.alvator.data2.types.DateDataType;
import com.alvator.data2.types.DecimalDataType;
import com.alvator.data2.types.DoubleDataType;
import com.alvator.data2.types.LongDataType;
import com.alvator.data2.types.StringDataType;
import com.alvator.data2.types.TimeDataType;
import com.alvator.data2.types.TimestampDataType;
import com.alvator.data2.types.UnknownDataType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

import org.apache.log4j.Logger;

/**
 * DataType represents a particular data type.  These are:
 * <p>
 * <ul>
 *     <li> Long
 *     <li> String
 *     <li> Boolean
 *     <li> Date
 *     <li> Time
 *     <li> Timestamp
 *     <li> Decimal
 *     <li> Double
 *     <li> Byte Array
 * </ul>
 * <p>
 * <code>UNKNOWN</code> is returned for type names that are not known.
 */

abstract
public class DataType implements Comparator<Object>
{
    /////////////////////////////////////////////////////////////////////////////////////////
    // Static definition

    static private Map<String, DataType> m_DataTypes = new HashMap<String, DataType>();

    public static DataType getInstance(int type)
    {
        // The id is used as a raw array index, so only 0 to 18 are accepted and anything else
        // throws ArrayIndexOutOfBoundsException.
        return TYPES_BY_ID[type];
    }

    public static DataType getInstance(String name)
    {
        // A null or unregistered name finds nothing here, so it is logged and UNKNOWN is returned
        // rather than null.
        DataType ret = m_DataTypes.get(name);
        if(ret == null) {
            Logger.getLogger(DataType.class).error("Unknown data type: "+name);
            ret = UNKNOWN;
        }
        return ret;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // Actual DataType class

    protected DataType()
    {
        // Runs while each constant below is created during static initialisation, which is why
        // m_DataTypes is declared first; a second type with the same name would replace the
        // earlier entry.
        m_DataTypes.put(getTypeName(), this);
    }

    public abstract int getTypeId();

    public abstract String getTypeName();

    public abstract boolean isNumeric();

    public abstract Object narrow(Object obj);

    public abstract int compare(Object left, Object right);

    public abstract Object defaultValue();

    public abstract int writeLength(Object value);

    public abstract void write(DataOutputStream dos, Object obj) throws IOException;

    public abstract Object read(DataInputStream dos) throws IOException;

    public String getI18NName()
    {
        try {
            // The bundle key is "DataType." plus the type name; a missing key is logged and the
            // raw type name is used instead, so toString never fails on a missing translation.
            return I18N.COREDATA.getString("DataType." + getTypeName());
        } catch(MissingResourceException ex) {
            Logger.getLogger(DataType.class).error("Missing resource for DataType."+getTypeName());
            return getTypeName();
        }
    }

    @Override
    public String toString()
    {
        return getI18NName();
    }

    /**
     * Each constant equals the index of its type in TYPES_BY_ID, for example DOUBLE_ID 6 selects
     * DOUBLE at index 6.
     */
    public static final int UNKNOWN_ID = 0;
    public static final int STRING_ID  = 2;
    public static final int BOOLEAN_ID = 3;
    public static final int DATE_ID    = 4;
    public static final int DOUBLE_ID  = 6;
    public static final int LONG_ID    = 8;
    public static final int TIME_ID    = 12;
    public static final int TIMESTAMP_ID = 13;
    public static final int BYTE_ARRAY_ID = 17;
    public static final int DECIMAL_ID = 18;

    public static final DataType BOOLEAN = new BooleanDataType();
    public static final DataType BYTE_ARRAY = new ByteArrayDataType();
    public static final DataType DATE    = new DateDataType();
    public static final DataType DECIMAL = new DecimalDataType();
    public static final DataType DOUBLE  = new DoubleDataType();
    public static final DataType LONG    = new LongDataType();
    public static final DataType STRING  = new StringDataType();
    public static final DataType TIME    = new TimeDataType();
    public static final DataType TIMESTAMP = new TimestampDataType();
    public static final DataType UNKNOWN = new UnknownDataType();

    /**
     * Holds each distinct instance once, which TYPES_BY_ID does not.
     */
    public static final DataType[] TYPES =
                        new DataType[] {BOOLEAN, BYTE_ARRAY, DATE, DECIMAL, DOUBLE,
                                        LONG, STRING, TIME, TIMESTAMP, UNKNOWN};

    /**
     * Ids without a named constant still resolve, for example 1, 10 and 11 give LONG, 5 gives
     * DOUBLE, and 15 to 17 give BYTE_ARRAY.
     */
    public static final DataType[] TYPES_BY_ID =
                        new DataType[] {UNKNOWN, LONG, STRING, BOOLEAN, DATE,
                                        DOUBLE, DOUBLE, BYTE_ARRAY, LONG, STRING,
                                        LONG, LONG, TIME, TIMESTAMP, STRING,
                                        BYTE_ARRAY, BYTE_ARRAY, BYTE_ARRAY, DECIMAL};

    // Extra names mapped onto the types above; must run after the types are created
    static {
        // These extra names resolve to the same shared instances, so getInstance("Integer")
        // returns LONG itself and no separate Integer type exists.
        m_DataTypes.put("Object",    BYTE_ARRAY);
        m_DataTypes.put("Blob",      BYTE_ARRAY);
        m_DataTypes.put("Byte",      LONG);
        m_DataTypes.put("Short",     LONG);
        m_DataTypes.put("Integer",   LONG);
        m_DataTypes.put("Float",     DOUBLE);
        m_DataTypes.put("Character", STRING);
        m_DataTypes.put("Clob",      STRING);
        m_DataTypes.put("XML",       STRING);
    }
}
