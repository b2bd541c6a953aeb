/*
 * Arbitrary-precision decimal column type: ordering, coercion to BigDecimal, a zero default and a
 * variable-length tagged binary form. write stores the scale, then the length and two's-complement
 * bytes of the unscaled value; read rebuilds the same BigDecimal from them, and writeLength
 * repeats that size calculation.
 */
package com.alvator.data2.types;

import com.alvator.data2.DataType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;

/**
 * DecimalDataType
 *
 */
public class DecimalDataType extends DataType
{
    /** {@inheritDoc} */
    public int getTypeId()
    {
        return DECIMAL_ID;
    }

    /** {@inheritDoc} */
    public String getTypeName()
    {
        return "Decimal";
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

        BigDecimal v1 = (BigDecimal) obj1;
        BigDecimal v2 = (BigDecimal) obj2;
        // compareTo ignores scale, so 2.0 and 2.00 compare equal.
        return v1.compareTo(v2);
    }

    /** {@inheritDoc} */
    public Object defaultValue()
    {
        return BigDecimal.ZERO;
    }

    /** {@inheritDoc} */
    public BigDecimal narrow(Object obj)
    {
        if (obj == null)
            return null;
        if (obj instanceof BigDecimal)
            return (BigDecimal) obj;
        // Going through the number's text keeps its decimal form, so a Double 0.1 becomes exactly
        // 0.1; a NaN or infinite Double yields text BigDecimal rejects, and that
        // NumberFormatException is thrown here, outside the handler below.
        if (obj instanceof Number)
            return new BigDecimal(String.valueOf((Number)obj));
        try
        {
            return new BigDecimal(String.valueOf(obj));
        }
        catch (NumberFormatException ex)
        {
			m_Log.error("Cannot parse " + obj + " as a Decimal");
            return BigDecimal.ZERO;
        }
    }

    /** {@inheritDoc} */
    public int writeLength(Object obj)
    {
        if (obj == null)
            return 1;
        BigDecimal value = (BigDecimal) obj;
        BigInteger bi = value.unscaledValue();
        byte[] data = bi.toByteArray();
        // One tag byte, four scale bytes and four length bytes, plus the data: 12.34 has unscaled
        // value 1234 and scale 2, whose byte form is two bytes, giving 11.
        return 9 + data.length;
    }

    /** {@inheritDoc} */
    public void write(DataOutputStream os, Object obj)
        throws IOException
    {
        if (obj == null)
            os.writeByte(0);
        else
        {
            BigDecimal value = (BigDecimal) obj;
            os.writeByte(18);
            os.writeInt(value.scale());
            BigInteger bi = value.unscaledValue();
            byte[] data = bi.toByteArray();
            os.writeInt(data.length);
            os.write(data);
        }
    }

    /** {@inheritDoc} */
    public Object read(DataInputStream is)
        throws IOException
    {
        int tag = is.readByte();
        if (tag == 0)
            return null;
        if (tag != 18)
            throw new IOException("Decimal tag expected, got " + tag);
        int scale = is.readInt();
        int len = is.readInt();
        byte[] data = new byte[len];
        is.readFully(data);
        BigInteger bi = new BigInteger(data);
        // The scale is restored as written, so 12.34 reads back as 12.34, not 12.340 or 1234.
        return new BigDecimal(bi, scale);
    }
    
	private static final Logger m_Log = Logger.getLogger(DecimalDataType.class);
}
