/*
 * A set of record positions kept in a BitSet and used to pick rows out of a DataRecord array. Sets
 * combine through intersection and union, both of which treat an AllDataSet argument as covering
 * every row. They are read by running a Function over the picked records, by collecting one
 * column, or by iterating the records in position order.
 */
package com.alvator.data2.olap;

import com.alvator.data2.DataRecord;
import com.alvator.data2.function.Function;
import com.alvator.data2.function.RecordFunction;
import com.alvator.util.BitSetIterator;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

public class Index
{
    public Index()
    {
        // The 10 is only an initial capacity; the BitSet grows as higher positions are set.
        m_Bits = new BitSet(10);
    }

    protected Index(BitSet bs)
    {
        m_Bits = bs;
    }

    public void add(int i)
    {
        m_Bits.set(i);
    }

    public boolean get(int i)
    {
        return m_Bits.get(i);
    }

    public Index intersection(Index idx)
    {
        // Works on a copy so neither operand changes. An AllDataSet argument leaves this set's
        // rows as they are, since every row passes.
        BitSet bs = (BitSet)m_Bits.clone();
        if ( !(idx instanceof AllDataSet))
        {
            bs.and(idx.m_Bits);
        }
        return new Index(bs);
    }

    public Index union(Index idx)
    {
        // An AllDataSet already covers every row, so that object is returned itself rather than a
        // copy.
        if (idx instanceof AllDataSet)
        {
            return idx;
        }

        BitSet bs = (BitSet)m_Bits.clone();
        bs.or(idx.m_Bits);
        return new Index(bs);
    }

    public Object getResult(Function fn, DataRecord[] recs, int idx)
    {
        BitSetIterator it = new BitSetIterator(m_Bits);

        // A RecordFunction receives whole records along with the column to read; any other
        // function receives only that column's value from each picked record.
        if (fn instanceof RecordFunction)
        {
            ((RecordFunction)fn).setColumnIndex(idx);

            while (it.hasNext())
            {
                fn.update(recs[it.next()]);
            }
        }
        else
        {
            while (it.hasNext())
            {
                fn.update(recs[it.next()].getData(idx));
            }
        }

        Object ret = fn.getResult();
        // The function is reset after its result is read, so the same Function can be passed for
        // the next index.
        fn.reset();

        return ret;
    }

    public void apply(Function fn, DataRecord[] recs, int idx)
    {
        // Feeds the picked records just like getResult but neither reads nor resets the function,
        // so the caller can fold several indexes into one result.
        BitSetIterator it = new BitSetIterator(m_Bits);

        if (fn instanceof RecordFunction)
        {
            ((RecordFunction)fn).setColumnIndex(idx);

            while (it.hasNext())
            {
                fn.update(recs[it.next()]);
            }
        }
        else
        {
            while (it.hasNext())
            {
                fn.update(recs[it.next()].getData(idx));
            }
        }
    }

    public Object[] collect(DataRecord[] recs, int idx)
    {
        List<Object> values = new ArrayList<>();
        BitSetIterator it = new BitSetIterator(m_Bits);
        while (it.hasNext())
        {
            values.add(recs[it.next()].getData(idx));
        }
        return values.toArray();
    }

    public boolean isEmpty()
    {
        return m_Bits.isEmpty();
    }

    public int size()
    {
        // Counts the rows in the index, not the BitSet's allocated capacity. For example, a new
        // Index holding rows 1 and 3 reports 2.
        return m_Bits.cardinality();
    }

    public int getFirst()
    {
        // Returns -1 when the index is empty, as BitSet.nextSetBit does.
        return m_Bits.nextSetBit(0);
    }

    public Iterator<DataRecord> iterator(DataRecord[] recs)
    {
        return new IndexIterator(recs);
    }

    public BitSet getBitSet()
    {
        // Returns the live BitSet, so changes made through it change this index.
        return m_Bits;
    }

    private class IndexIterator implements Iterator<DataRecord>
    {
        public IndexIterator(DataRecord[] recs)
        {
            m_Records = recs;
            m_It = new BitSetIterator(m_Bits);
        }

        @Override
        public boolean hasNext()
        {
            return m_It.hasNext();
        }

        @Override
        public DataRecord next()
        {
            int pos = m_It.next();
            // A negative position from the iterator is taken as exhaustion and reported as
            // IllegalStateException instead of an array access.
            if (pos >= 0)
            {
                return m_Records[pos];
            }
            else
            {
                throw new IllegalStateException("No more elements");
            }
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }

        private DataRecord[] m_Records;
        private BitSetIterator m_It;
    }

    BitSet m_Bits;
}
