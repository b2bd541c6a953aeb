/*
 * Handles 64-bit integer column values: it orders them with nulls first, converts arbitrary inputs
 * to Long, and serializes each value as a one-byte tag followed by its payload. write, writeLength
 * and read must agree on that layout: a null is tag 0 alone, and a value is tag 8 followed by
 * eight big-endian bytes, nine bytes in all.
 */
package com.alvator.data2.types;

import com.alvator.data2.DataType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class LongDataType extends DataType
{
	public int getTypeId()
	{
		return LONG_ID;
	}
	
	public String getTypeName()
	{
		return "Long";
	}
	
	public boolean isNumeric()
	{
		return true;
	}
	
	public Object defaultValue()
	{
		return Long.valueOf(0L);
	}
	
	public int compare(Object obj1,Object obj2)
	{
		if (obj1 == null && obj2 == null)
			return 0;
		if (obj1 == null)
			return -1;
		if (obj2 == null)
			return 1;
		Long v1 = (Long)obj1;
		Long v2 = (Long)obj2;
		return v1.compareTo(v2);
	}
	
	/**
	 * Numbers are truncated by longValue, so 3.9 gives 3. Other objects are parsed from their
	 * string form, and text that will not parse is logged and becomes 0 instead of throwing.
	 */
	public Long narrow(Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof Long)
			return (Long)obj;
		if (obj instanceof Number)
			return Long.valueOf(((Number)obj).longValue());
		try {
			return new Long(String.valueOf(obj));
		}
		catch (NumberFormatException ex) {
			m_Log.error("Cannot parse " + obj + " as a Long");
			return Long.valueOf(0L);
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
			Long value = (Long)obj;
			os.writeByte(8);
			os.writeLong(value);
		}
	}
	
	public Object read(DataInputStream is) throws IOException
	{
		int tag = is.readByte();
		if (tag == 0)
			return null;
		if (tag != 8)
			throw new IOException("Long tag expected, got " + tag);
		return is.readLong();
	}

	private static final Logger m_Log = Logger.getLogger(LongDataType.class);
}
