package com.alvator.util;

import java.util.BitSet;

/**
 * Walks the set bits of a BitSet in ascending order.
 */
public class BitSetIterator
   {
   public BitSetIterator(BitSet bits)
      {
      m_Bits = bits;
      m_Next = bits.nextSetBit(0);
      }

   public boolean hasNext()
      {
      return m_Next >= 0;
      }

   public int next()
      {
      int ret = m_Next;
      m_Next = m_Bits.nextSetBit(ret + 1);
      return ret;
      }

   private final BitSet m_Bits;
   private int m_Next;
   }
