package com.alvator.opc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parts of an OOXML package by absolute part name.
 */
public class Package
{
    public Part getPart(String name)
    {
        return m_Parts.get(name);
    }

    public void addPart(Part p)
    {
        m_Parts.put(p.getName(), p);
    }

    public Iterable<Part> getParts()
    {
        return m_Parts.values();
    }

    private final Map<String, Part> m_Parts = new LinkedHashMap<String, Part>();
}
