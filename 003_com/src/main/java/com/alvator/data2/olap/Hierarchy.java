/*
 * Describes a dimension built from an ordered list of levels, index 0 first, which the add and
 * remove methods build up. Its name falls back to the first level's name when none was set.
 */
package com.alvator.data2.olap;

import com.alvator.util.StrBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Hierarchy implements IDimension
{
    public Hierarchy()
    {
    }

    public Hierarchy(String name)
    {
        m_Name = name;
    }

    @Override
    public String getType()
    {
        return "Hierarchy";
    }

    public void setName(String name)
    {
        m_Name = name;
    }

    @Override
    public String getName()
    {
        if (m_Name != null)
        {
            return m_Name;
        }
        // Without an explicit name, the name of level 0 is used. For example, a hierarchy with
        // levels Year then Month and no name reports Year, and an empty one reports All.
        if (m_Levels.size() > 0)
        {
            return m_Levels.get(0).getName();
        }
        return "All";
    }

    public void addLevel(Level level)
    {
        m_Levels.add(level);
    }

    /**
     * Inserts at idx and shifts later levels up by one; an idx outside 0..size throws
     * IndexOutOfBoundsException.
     */
    public void addLevel(int idx, Level level)
    {
        m_Levels.add(idx, level);
    }

    public void removeLevel(Level level)
    {
        // Removes the first level equal to the argument, and changes nothing if it is absent.
        m_Levels.remove(level);
    }

    @Override
    public int getLevelCount()
    {
        return m_Levels.size();
    }

    public Iterator<Level> getLevelIterator()
    {
        return m_Levels.iterator();
    }

    @Override
    public Level getLevel(int idx)
    {
        return m_Levels.get(idx);
    }

    public String toString()
    {
        StrBuffer sb = new StrBuffer();
        sb.append("olap.Hierarchy(");
        sb.append(super.toString());
        Iterator<Level> it = m_Levels.iterator();
        while (it.hasNext())
        {
            sb.append(it.next());
        }
        sb.append(")");

        return sb.toString();
    }

    protected String m_Name;
    protected List<Level> m_Levels = new ArrayList<Level>();
}
