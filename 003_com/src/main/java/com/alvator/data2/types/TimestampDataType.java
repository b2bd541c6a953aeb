/*
 * Handles date-and-time values held as java.util.Date: it orders them with nulls first and
 * converts epoch milliseconds or "yyyy-MM-dd HH:mm:ss" text to Date. A value is written as tag 13
 * followed by getTime() in eight bytes, nine bytes in all, and read back into a new Date; a null
 * is the single tag byte 0.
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

public class TimestampDataType extends DataType
{
	public int getTypeId()
	{
		return TIMESTAMP_ID;
	}
	
	public String getTypeName()
	{
		return "Timestamp";
	}
	
	public boolean isNumeric()
	{
		return false;
	}
	
	public Object defaultValue()
	{
		return new Date(0L);
	}
	
	public int compare(Object obj1,Object obj2)
	{
		if (obj1 == null && obj2 == null)
			return 0;
		if (obj1 == null)
			return -1;
		if (obj2 == null)
			return 1;
		Date v1 = (Date)obj1;
		Date v2 = (Date)obj2;
		return v1.compareTo(v2);
	}
	
	public Date narrow(Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof Date)
			return (Date)obj;
		if (obj instanceof Number)
			return new Date(((Number)obj).longValue());
		try {
			// The static format is shared by all callers and SimpleDateFormat is not thread-safe,
			// so each parse holds its lock.
			synchronized (TIMESTAMP_FORMAT) {
				return TIMESTAMP_FORMAT.parse(String.valueOf(obj));
			}
		}
		catch (ParseException ex) {
			// Bad text is logged and yields the epoch, matching defaultValue, instead of throwing.
			m_Log.error("Cannot parse " + obj + " as a Timestamp");
			return new Date(0L);
		}
	}
	
	public int writeLength(Object obj)
	{
		if (obj == null)
			return 1;
		return 9;
	}
	
	public void write(DataOutputStream os,Object obj) throws IOException
	{
		if (obj == null) {
			os.writeByte(0);
		}
		else {
			Date date = (Date)obj;
			os.writeByte(13);
			os.writeLong(date.getTime());
		}
	}
	
	public Object read(DataInputStream is) throws IOException
	{
		int tag = is.readByte();
		if (tag == 0)
			return null;
		if (tag != 13)
			throw new IOException("Timestamp tag expected, got " + tag);
		long time = is.readLong();
		return new Date(time);
	}

	private static final DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final Logger m_Log = Logger.getLogger(TimestampDataType.class);
}
