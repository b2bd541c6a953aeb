package com.alvator.data2.function;

/**
 * The sample standard deviation of the numeric values as a Double; null with fewer than two
 * values.
 */
public class StandardDeviation extends Variance
{
   public Object clone()
   {
      return new StandardDeviation();
   }

   public String getName()
   {
      return "StandardDeviation"; //$NON-NLS-1$
   }

   public Object getResult()
   {
      if (m_Count < 2)
         return null;
      return Double.valueOf(Math.sqrt(variance()));
   }
}
