/*
 * A name, a data type and a value, fixed at construction. It is written to a binary stream as a
 * UTF name, an int type id and then the type's own encoding of the value, and read back in the
 * same order.
 */
package com.alvator.data2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>An attribute for a group.</p>
 */

public class GroupAttribute
{
    public GroupAttribute(String name, DataType type, Object value)
    {
        m_Name  = name;
        m_Type  = type;
        m_Value = value;
    }
    
    public String getName()
    {
        return m_Name;
    }

    public DataType getType()
    {
        return m_Type;
    }
    
    public Object getValue()
    {
        return m_Value;
    }

    public void write(DataOutputStream dos) throws IOException
    {
        dos.writeUTF(m_Name);
        dos.writeInt(m_Type.getTypeId());
        m_Type.write(dos, m_Value);
    }
    
    public static GroupAttribute read(DataInputStream dis) throws IOException
    {
        String name = dis.readUTF();
        // The id goes through DataType's id table, so ids outside its range throw, and the stream
        // must be positioned exactly where a matching write left it.
        DataType type = DataType.getInstance(dis.readInt());
        Object value = type.read(dis);
        return new GroupAttribute(name, type, value);
    }
    
    private final String   m_Name;
    private final DataType m_Type;
    private final Object   m_Value;
}
