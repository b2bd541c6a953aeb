package com.alvator.ensemble.canvas;

import com.alvator.canvas.graph.Node;

import java.util.Map;

/**
 * A name and value that a DataSourceGO passes to the source it names. The class name is stored
 * in files.
 */
public class ParameterNode extends Node
{
    public ParameterNode()
    {
    }

    public ParameterNode(String name, String value)
    {
        m_Name = name;
        m_Value = value;
    }

    public String getName()
    {
        return m_Name;
    }

    public String getValue()
    {
        return m_Value;
    }

    public Map<String, String> getProperties()
    {
        Map<String, String> map = super.getProperties();
        map.put("Name", m_Name);
        map.put("Value", m_Value);
        return map;
    }

    public void setProperty(String name, String value)
    {
        if (name.equals("Name"))
            m_Name = value;
        else if (name.equals("Value"))
            m_Value = value;
        else
            super.setProperty(name, value);
    }

    private String m_Name;
    private String m_Value;
}
