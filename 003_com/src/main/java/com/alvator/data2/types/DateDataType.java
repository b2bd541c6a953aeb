/*
 * Date column type: ordering by time, coercion from numbers and yyyy-MM-dd text, a default at the
 * epoch, and a nine-byte tagged binary form holding epoch milliseconds. narrow shares one
 * formatter across threads, guarding it with a lock, and falls back to the epoch with a logged
 * error when text cannot be parsed.
 */
package com.alvator.data2.types;

import com.alvator.data2.DataType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * DateDataType
 *
 */
public class DateDataType extends DataType
{
    /** {@inheritDoc} */
    public int getTypeId()
    {
        return DATE_ID;
    }

    /** {@inheritDoc} */
    public String getTypeName()
    {
        return "Date";
    }

    /** {@inheritDoc} */
    public boolean isNumeric()
    {
        return false;
    }

    /** {@inheritDoc} */
    public Object defaultValue()
    {
        return new Date(0);
    }

    /** {@inheritDoc} */
    public int compare(Object obj1, Object obj2)
    {
        if (obj1 == null && obj2 == null)
            return 0;
        else if (obj1 == null)
            return -1;
        else if (obj2 == null)
            return 1;

        Date v1 = (Date) obj1;
        Date v2 = (Date) obj2;
        return v1.compareTo(v2);
    }

    /** {@inheritDoc} */
    public Date narrow(Object obj)
    {
        if (obj == null)
            return null;
        if (obj instanceof Date)
            return (Date) obj;
        // Numbers are taken as milliseconds since the epoch, so 86400000 narrows to one day after
        // it.
        if (obj instanceof Number)
            return new Date(((Number) obj).longValue());
        try
        {
            // SimpleDateFormat keeps mutable parse state, so the shared formatter is locked for
            // each call.
            synchronized (DATE_FORMAT)
            {
                // Text is read in the default time zone, and parse reads from the start and may
                // ignore text after the date, so a value with a time suffix is taken as midnight
                // of its day.
                return DATE_FORMAT.parse(String.valueOf(obj));
            }
        }
        catch (ParseException ex)
        {
			m_Log.error("Cannot parse " + obj + " as a Date");
            return new Date(0);
        }
    }

    /** {@inheritDoc} */
    public int writeLength(Object obj)
    {
        if (obj == null)
            return 1;
        // One tag byte plus an eight-byte millisecond count.
        return 9;
    }

    /** {@inheritDoc} */
    public void write(DataOutputStream os, Object obj)
        throws IOException
    {
        if (obj == null)
            os.writeByte(0);
        else
        {
            Date date = (Date) obj;
            os.writeByte(4);
            os.writeLong(date.getTime());
        }
    }

    /** {@inheritDoc} */
    public Object read(DataInputStream is)
        throws IOException
    {
        int tag = is.readByte();
        if (tag == 0)
            return null;
        if (tag != 4)
            throw new IOException("Date tag expected, got " + tag);
        long time = is.readLong();
        return new Date(time);
    }

    private static final DateFormat DATE_FORMAT = 
        new SimpleDateFormat("yyyy-MM-dd");
    
   	private static final Logger m_Log = Logger.getLogger(DateDataType.class);
}
