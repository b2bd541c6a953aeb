/*
 * Holds the data sets produced for one dimension, keyed by group value, plus an array of the same
 * sets that is sorted once at construction when a comparator is given. Lookups by key go through
 * the map, and positional access goes through the array. The two comparators order sets by key and
 * place null groups at opposite ends.
 */
package com.alvator.data2.olap;

import com.alvator.data2.NullGroup;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

/**
 * <code>DataSets</code> represents the list of IDataSet for a given
 * IDimension
 *
 */
public class DataSets
{
    public DataSets(IDimension key, Map<Object,IDataSet> datasets, Comparator<IDataSet> comp)
    {
        m_Key = key;
        m_DataSets = datasets;
        m_DataSetArray = new IDataSet[m_DataSets.size()];
        // The array is filled in the map's iteration order, and that order is kept as is when no
        // comparator is passed.
        m_DataSets.values().toArray(m_DataSetArray);

        if (comp != null)
        {
            Arrays.sort(m_DataSetArray, comp);
        }
    }

    public DataSet getDataSet(Object key)
    {
        return (DataSet)m_DataSets.get(key);
    }

    public int getDataSetCount()
    {
        return m_DataSetArray.length;
    }

    public IDataSet getDataSet(int idx)
    {
        return m_DataSetArray[idx];
    }

    public IDataSet[] getDataSets()
    {
        // Returns the array itself, so a change to one of its slots also shows through
        // getDataSet(int).
        return m_DataSetArray;
    }

    public void dump(PrintWriter pw)
    {
        pw.println("DataSets " + m_Key);

        // Walks the map rather than the sorted array, so the dump follows the map's order, not the
        // comparator's.
        for (Iterator<IDataSet> it = m_DataSets.values().iterator(); it.hasNext(); )
        {
            DataSet ds = (DataSet)it.next();
            ds.dump(pw);
        }
        pw.println();
    }

    /**
     * Treats both Java null and the NullGroup.INSTANCE marker as a missing group, so the
     * comparators sort either form the same way.
     */
    protected static final boolean isNull(Object obj)
    {
        if (obj == null)
        {
            return true;
        }
        if (obj == NullGroup.INSTANCE)
        {
            return true;
        }
        return false;
    }

    private IDimension m_Key;
    private Map<Object, IDataSet> m_DataSets;
    private IDataSet[] m_DataSetArray;

    public static final Comparator<IDataSet> ASCENDING = new AscendingComparator();
    public static final Comparator<IDataSet> DESCENDING = new DescendingComparator();

    private static class AscendingComparator implements Comparator<IDataSet>
    {
        public int compare(IDataSet ds1, IDataSet ds2)
        {
            Comparable c1 = (Comparable)ds1.getKey();
            Comparable c2 = (Comparable)ds2.getKey();

            // Missing keys come first: a null against a value gives -1 and two nulls compare
            // equal, so nulls sort before every real key.
            if (isNull(c1))
            {
                return isNull(c2) ? 0 : -1;
            }
            else if (isNull(c2))
            {
                return 1;
            }
            else
            {
                return c1.compareTo(c2);
            }
        }
    }

    private static class DescendingComparator implements Comparator<IDataSet>
    {
        public int compare(IDataSet ds1, IDataSet ds2)
        {
            Comparable c1 = (Comparable)ds1.getKey();
            Comparable c2 = (Comparable)ds2.getKey();

            // Checks c2 first so the result is the exact reverse of ascending: a real key against
            // a null gives -1, which puts nulls last, and real keys compare with their order
            // swapped.
            if (isNull(c2))
            {
                return isNull(c1) ? 0 : -1;
            }
            else if (isNull(c1))
            {
                return 1;
            }
            else
            {
                return c2.compareTo(c1);
            }
        }
    }
}
