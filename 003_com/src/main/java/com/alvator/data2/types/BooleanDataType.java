/*
 * Boolean column type: ordering, coercion of other values, a default of false, and a two-byte
 * tagged binary form. write and read must agree on the tag and marker bytes, and writeLength must
 * report the byte count write produces.
 */
package com.alvator.data2.types;

import com.alvator.data2.DataType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class BooleanDataType extends DataType
{
    /** {@inheritDoc} */
    public int getTypeId()
    {
        return BOOLEAN_ID;
    }

    /** {@inheritDoc} */
    public String getTypeName()
    {
        return "Boolean";
    }

    /** {@inheritDoc} */
    public boolean isNumeric()
    {
        return false;
    }

    /** {@inheritDoc} */
    public Object defaultValue()
    {
        return Boolean.FALSE;
    }

    /** {@inheritDoc} */
    public int compare(Object obj1, Object obj2)
    {
        // Null sorts before any value; otherwise Boolean ordering puts false before true.
        if (obj1 == null && obj2 == null)
            return 0;
        else if (obj1 == null)
            return -1;
        else if (obj2 == null)
            return 1;

        Boolean b1 = (Boolean) obj1;
        Boolean b2 = (Boolean) obj2;
        return b1.compareTo(b2);
    }

    /** {@inheritDoc} */
    public Boolean narrow(Object obj)
    {
        if (obj == null)
            return null;
        if (obj instanceof Boolean)
            return (Boolean) obj;
        // Any non-zero number is true, so 0.5 and -1 are both true; strings and byte arrays are
        // true when non-empty, so the text "false" narrows to true, and dates are true unless at
        // the epoch.
        if (obj instanceof Number)
            return ((Number) obj).doubleValue() != 0;
        if (obj instanceof String)
            return ((String) obj).length() != 0;
        if (obj instanceof Date)
            return ((Date) obj).getTime() != 0;
        if (obj instanceof byte[])
            return ((byte[]) obj).length != 0;
        return Boolean.TRUE;
    }

    /** {@inheritDoc} */
    public int writeLength(Object obj)
    {
        if (obj == null)
            return 1;
        return 2;
    }

    /** {@inheritDoc} */
    public void write(DataOutputStream os, Object obj)
        throws IOException
    {
        if (obj == null)
            os.writeByte(0);
        else
        {
            os.writeByte(3);
            // Only Boolean.TRUE writes T; any other non-null value writes F, so values should be
            // narrowed first.
            if (Boolean.TRUE.equals(obj))
                os.writeByte('T');
            else
                os.writeByte('F');
        }
    }

    /** {@inheritDoc} */
    public Object read(DataInputStream is)
        throws IOException
    {
        // Tag 0 means null; any other tag except 3, or a marker other than T or F, fails with
        // IOException.
        int tag = is.readByte();
        if (tag == 0)
            return null;
        if (tag != 3)
            throw new IOException("Boolean tag expected, got " + tag);
        int b = is.readByte();
        if (b == 'T')
            return Boolean.TRUE;
        else if (b == 'F')
            return Boolean.FALSE;
        throw new IOException("Invalid boolean value: " + b);
    }
}
