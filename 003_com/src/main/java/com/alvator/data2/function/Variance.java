/*
 * Keeps the count, sum and sum of squares of the numeric values; getResult turns them into the
 * sample variance, and StandardDeviation reuses variance() and m_Count for its square root.
 */
package com.alvator.data2.function;

import com.alvator.data2.DataType;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

/**
 * The sample variance (dividing by n - 1) of the numeric values as a Double; null with fewer
 * than two values.
 */
public class Variance implements Function
{
   public Object clone()
   {
      return new Variance();
   }

   public String getName()
   {
      return "Variance"; //$NON-NLS-1$
   }

   public void update(Object o)
   {
      if (o instanceof Number)
      {
         double d = ((Number) o).doubleValue();
         m_Count++;
         m_Sum += d;
         m_SumSq += d * d;
      }
   }

   public void update(Object[] o)
   {
      for (int i = 0; i < o.length; i++)
         update(o[i]);
   }

   public Object getResult()
   {
      if (m_Count < 2)
         return null;
      return Double.valueOf(variance());
   }

   protected double variance()
   {
      // Computes (sum of squares - sum squared / n) / (n - 1); for 1, 2, 3 that is (14 - 36 / 3) /
      // 2 = 1. Rounding can leave a tiny negative difference, so it is clamped at 0. It is only
      // reached with two or more values, so n - 1 is never zero.
      return Math.max(0.0d, (m_SumSq - m_Sum * m_Sum / m_Count) / (m_Count - 1));
   }

   public String getResultName(String columnName)
   {
      return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name." + getName(), columnName); //$NON-NLS-1$
   }

   public DataType getResultType(DataType in)
   {
      return DataType.DOUBLE;
   }

   public void reset()
   {
      m_Count = 0;
      m_Sum = 0.0d;
      m_SumSq = 0.0d;
   }

   public boolean equals(Object o)
   {
      return o != null && o.getClass() == getClass();
   }

   protected int m_Count;
   private double m_Sum;
   private double m_SumSq;
}
