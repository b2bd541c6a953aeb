/*
 * A graph node holding one filter condition made of a set id, a name, a When value and a value
 * string. getProperties and setProperty carry these four fields as strings under matching keys, so
 * a node can be written out and rebuilt.
 */
package com.alvator.ensemble.canvas;

import com.alvator.canvas.graph.Node;
import com.alvator.data2.datasource.filter.When;

import java.util.Map;

public class FilterNode extends Node
{
    /**
     * Fields stay at their defaults (0 and null) until set through setProperty.
     */
    public FilterNode()
    {
    }

    public FilterNode(
        int setId,
        String name,
        When when,
        String value)
    {
        m_SetId = setId;
        m_Name = name;
        m_When = when;
        m_Value = value;
    }

    public int getSetId()
    {
        return m_SetId;
    }

    public String getName()
    {
        return m_Name;
    }

    public When getWhen()
    {
        return m_When;
    }

    public String getValue()
    {
        return m_Value;
    }

/* ---------------------------------------------------------------------- */

    public Map<String, String> getProperties()
    {
        Map<String, String> map = super.getProperties();
        map.put("SetId"     , Integer.toString(m_SetId));
        map.put("Name"      , m_Name);
        // Requires m_When to be set; a node from the no-argument constructor must receive "When"
        // before this is called.
        map.put("When"      , m_When.toString());
        map.put("Value"     , m_Value);
        return map;
    }

    public void setProperty(String name, String value)
    {
        try {
            // Names other than the four handled here go to Node. A SetId that is not a number
            // lands in the empty catch, so the previous id is kept.
            if (name.equals("SetId"))
                m_SetId = Integer.parseInt(value);
            else if (name.equals("Name"))
                m_Name = value;
            else if (name.equals("When"))
                m_When = When.getInstance(value);
            else if (name.equals("Value"))
                m_Value = value;
            else
                super.setProperty(name, value);
        }
        catch (NumberFormatException e) {
        }
    }

    private int m_SetId;
    private String m_Name;
    private When m_When;
    private String m_Value;

}    // FilterNode
