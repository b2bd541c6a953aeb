package com.alvator.data2.olap;

import com.alvator.data2.grouping.GrouperFactory;

/**
 * Give support for nulls in a Comparable
 *
 */
public class SafeComparable implements Comparable
{
    public SafeComparable(Comparable value)
    {
        m_Value = value;
    }

    public int compareTo(Object obj)
    {
        // A NULL_GROUP on this side sorts first, unless the other value is also a NULL_GROUP.
        if (m_Value == GrouperFactory.NULL_GROUP)
            return ((SafeComparable)obj).m_Value == GrouperFactory.NULL_GROUP ? 0 : -1;

        SafeComparable sc = (SafeComparable)obj;

        if (sc.m_Value == GrouperFactory.NULL_GROUP)
            return 1;

        return m_Value.compareTo(sc.m_Value);
    }

    private Comparable m_Value;
}
