package com.alvator.data2.function;

/**
 * The smallest value by its natural order; nulls are skipped and the result keeps the column's
 * type.
 */
public class Min extends Max
{
   public Object clone()
   {
      return new Min();
   }

   public String getName()
   {
      return "Min"; //$NON-NLS-1$
   }

   protected int sign()
   {
      return -1;
   }
}
