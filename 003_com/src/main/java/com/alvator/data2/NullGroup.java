package com.alvator.data2;

/**
 * The group key of records whose grouped value is null. It sorts before every other key and
 * formats as an empty string.
 */
public final class NullGroup implements Comparable<Object>
{
   public static final NullGroup INSTANCE = new NullGroup();

   private NullGroup()
   {
   }

   public int compareTo(Object o)
   {
      return (o == this) ? 0 : -1;
   }

   public String toString()
   {
      return ""; //$NON-NLS-1$
   }
}
