package com.alvator.opc;

/**
 * A named part of a package; parts that are not XML keep their bytes.
 */
public class Part
{
    public Part(String name, String contentType)
    {
        m_Name = name;
        m_ContentType = contentType;
    }

    /** The absolute part name, as in "/xl/workbook.xml". */
    public String getName()
    {
        return m_Name;
    }

    public String getContentType()
    {
        return m_ContentType;
    }

    public byte[] getBytes()
    {
        return m_Bytes;
    }

    public void setBytes(byte[] bytes)
    {
        m_Bytes = bytes;
    }

    private final String m_Name;
    private final String m_ContentType;
    private byte[] m_Bytes;
}
