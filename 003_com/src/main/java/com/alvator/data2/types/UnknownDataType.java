/*
 * Placeholder type for values of no known kind: narrow passes anything through, all non-null
 * values compare equal, and write always emits only the null tag 0, so every value reads back as
 * null.
 */
package com.alvator.data2.types;

import com.alvator.data2.DataType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UnknownDataType extends DataType
{
	public int getTypeId()
	{
		return UNKNOWN_ID;
	}
	
	public String getTypeName()
	{
		return "Unknown";
	}
	
	public boolean isNumeric()
	{
		return false;
	}
	
	public Object defaultValue()
	{
		return EMPTY;
	}
	
	public int compare(Object obj1,Object obj2)
	{
		if (obj1 == null && obj2 == null)
			return 0;
		if (obj1 == null)
			return -1;
		if (obj2 == null)
			return 1;
		return 0;
	}
	
	public Object narrow(Object obj)
	{
		return obj;
	}
	
	public int writeLength(Object obj)
	{
		return 1;
	}
		
	public void write(DataOutputStream os,Object obj) throws IOException
	{
		os.writeByte(0);
	}
	
	public Object read(DataInputStream is) throws IOException
	{
		int tag = is.readByte();
		if (tag == 0)
			return null;
		throw new IOException("Null tag expected, got " + tag);
	}

	/**
	 * Shared zero-length array returned by defaultValue; every caller gets this same instance.
	 */
	public static final byte[] EMPTY = new byte[0];
}
