/*
 * A fixed-size row of values used as a composite key; two tuples are equal only when their lengths
 * match and each slot is equal or both are null.
 */
package com.alvator.data2.olap;

class Tuple
{
    public Tuple(int sz)
    {
        m_Data = new Object[sz];
    }

    public void setData(int i, Object o)
    {
        m_Data[i] = o;
    }

    public int size()
    {
        return m_Data.length;
    }

    public Object getData(int i)
    {
        return m_Data[i];
    }

    /**
     * Returns the backing array, so writes through it or through setData change the hash of a
     * tuple already stored as a key.
     */
    public Object[] getData()
    {
        return m_Data;
    }

    public int hashCode()
    {
        int hashCode = 0;

        for (int i = 0; i < m_Data.length; i++)
        {
            // XOR of the element hashes with nulls skipped. Order does not matter, so (x, y) and
            // (y, x) hash alike, and equals still tells them apart.
            if (m_Data[i] != null)
                hashCode ^= m_Data[i].hashCode();
        }

        return hashCode;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;

        if (o instanceof Tuple)
        {
            Tuple t = (Tuple)o;

            if (t.m_Data.length != m_Data.length)
                return false;

            for (int i = 0; i < m_Data.length; i++)
            {
                if (t.m_Data[i] == null ? m_Data[i] != null : !t.m_Data[i].equals(m_Data[i]))
                    return false;
            }

            return true;
        }
        else
        {
            // A tuple equals only another tuple: its element cannot equal it back, so equality
            // with the bare element would not be symmetric.
            return false;
        }
    }

    private final Object[] m_Data;
}
