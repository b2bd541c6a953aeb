/*
 * Byte-array column type with lexicographic ordering, coercion from other values and a
 * length-prefixed binary form. write emits a tag, a four-byte length and the bytes, read reverses
 * it, and writeLength must match that count.
 */
package com.alvator.data2.types;

import com.alvator.data2.DataType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class ByteArrayDataType extends DataType
{
    /** {@inheritDoc} */
    public int getTypeId()
    {
        return BYTE_ARRAY_ID;
    }

    /** {@inheritDoc} */
    public String getTypeName()
    {
        return "ByteArray";
    }

    /** {@inheritDoc} */
    public boolean isNumeric()
    {
        return false;
    }

    /** {@inheritDoc} */
    public Object defaultValue()
    {
        return EMPTY;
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

        byte[] v1 = (byte[]) obj1;
        byte[] v2 = (byte[]) obj2;
        // Bytes compare as signed values, so 0x80 sorts before 0x01; when one array is a prefix of
        // the other, the shorter sorts first, e.g. {1,2} before {1,2,3}.
        final int minlen = Math.min(v1.length, v2.length);
        for (int i=0; i<minlen; ++i)
        {
            if (v1[i] < v2[i])
                return -1;
            if (v1[i] > v2[i])
                return 1;
        }
        if (v1.length == v2.length)
            return 0;
        return (v1.length > minlen) ? 1 : -1;
    }

    /** {@inheritDoc} */
    public byte[] narrow(Object obj)
    {
        if (obj == null)
            return null;
        if (obj instanceof byte[])
            return (byte[]) obj;
        // Other values become the UTF-8 bytes of their text, so the number 42 gives the two bytes
        // of "42".
        return String.valueOf(obj).getBytes(Charset.forName("UTF-8"));
    }

    /** {@inheritDoc} */
    public int writeLength(Object obj)
    {
        if (obj == null)
            return 1;
        // One tag byte, four length bytes, then the data: a 3-byte array takes 8 bytes.
        return 5 + ((byte[])obj).length;
    }

    /** {@inheritDoc} */
    public void write(DataOutputStream os, Object obj)
        throws IOException
    {
        if (obj == null)
            os.writeByte(0);
        else
        {
            byte[] data = (byte[]) obj;
            os.writeByte(17);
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
        if (tag != 17)
            throw new IOException("ByteArray tag expected, got " + tag);
        int len = is.readInt();
        // A negative length makes this allocation throw, and a stream shorter than len makes
        // readFully throw EOFException.
        byte[] data = new byte[len];
        is.readFully(data);
        return data;
    }

    /**
     * Shared empty array returned by defaultValue; every caller gets this same instance.
     */
    public static final byte[] EMPTY = new byte[0];
}
