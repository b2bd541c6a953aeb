package com.alvator.i18n;

/**
 * An id with its translated display name, which toString returns.
 */
public class I18NName
{
    public I18NName(String id, String name)
    {
        m_Id = id;
        m_Name = name;
    }

    public String getId()
    {
        return m_Id;
    }

    public String getName()
    {
        return m_Name;
    }

    @Override
    public String toString()
    {
        return m_Name;
    }

    private final String m_Id;
    private final String m_Name;
}
