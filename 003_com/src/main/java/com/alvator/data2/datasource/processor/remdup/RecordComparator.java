/*
 * Comparator that only reports whether two records match on the columns marked in a bit set. It
 * returns 0 when every marked column is equal, with two nulls counting as equal, and -1 otherwise.
 * With no columns marked it never returns 0.
 */
package com.alvator.data2.datasource.processor.remdup;

import com.alvator.data2.DataRecord;
import com.alvator.util.BitSetIterator;

import java.util.BitSet;
import java.util.Comparator;

public class RecordComparator implements Comparator<DataRecord>
{
  public RecordComparator(BitSet bits)
  {m_Indices = bits;}

  public int compare(DataRecord rec1, DataRecord rec2)
  {
      //$TODO: Handle record length & type mismatch exceptions.

      if (m_Indices.isEmpty())
          return -1;

      BitSetIterator it = new BitSetIterator(m_Indices);
      while (it.hasNext()) {
          int idx = it.next();
          if (!equal(rec1.getData(idx), rec2.getData(idx)))
              return -1;
      }
      return 0;
  }

  private boolean equal(Object o1, Object o2)
  {
      if (o1 == null)
          return (o2 == null);
      return o1.equals(o2);
  }

  private BitSet m_Indices;
}
