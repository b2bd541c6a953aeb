/*
 * Double-precision column type: ordering, coercion from numbers and text, a zero default and a
 * nine-byte tagged binary form holding the raw double.
 */
package com.alvator.data2.types;

import com.alvator.data2.DataType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class DoubleDataType extends DataType
{
	/** {@inheritDoc} */
	public int getTypeId()
	{
		return DOUBLE_ID;
	}

	/** {@inheritDoc} */
	public String getTypeName()
	{
		return "Double";
	}

	/** {@inheritDoc} */
	public boolean isNumeric()
	{
		return true;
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

		Double v1 = (Double) obj1;
		Double v2 = (Double) obj2;
		// Nulls sort first; Double ordering also places NaN above every value and -0.0 below 0.0.
		return v1.compareTo(v2);
	}

	/** {@inheritDoc} */
	public Object defaultValue()
	{
		return 0.0;
	}

	/** {@inheritDoc} */
	public Double narrow(Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof Double)
			return (Double) obj;
		// Other numbers convert by doubleValue, so a long above 2^53 may lose its lowest digits.
		if (obj instanceof Number)
			return ((Number) obj).doubleValue();
		try
		{
			// Text is parsed as a Java double literal, so 1e3 gives 1000.0; unparsable text is
			// logged and becomes 0.0.
			return new Double(String.valueOf(obj));
		}
		catch (NumberFormatException ex)
		{
			m_Log.error("Cannot parse " + obj + " as a Double");
			return 0.0;
		}
	}

	/** {@inheritDoc} */
	public int writeLength(Object obj)
	{
		if (obj == null)
			return 1;
		// One tag byte plus eight bytes for the double.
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
			Double value = (Double) obj;
			os.writeByte(6);
			os.writeDouble(value);
		}
	}

	/** {@inheritDoc} */
	public Object read(DataInputStream is)
		throws IOException
	{
		int tag = is.readByte();
		if (tag == 0)
			return null;
		if (tag != 6)
			throw new IOException("Double tag expected, got " + tag);
		return is.readDouble();
	}

	private static final Logger m_Log = Logger.getLogger(DoubleDataType.class);
}
