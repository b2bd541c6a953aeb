/*
 * Adds the double value of each Number passed to update into one running total, which getResult
 * boxes as a Double. The total starts at zero and reset sets it back to zero, so a column with no
 * numbers gives 0.0 rather than null.
 */
package com.alvator.data2.function;

import com.alvator.data2.DataType;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

/**
 * The sum of the numeric values as a Double; other values are skipped.
 */
public class Sum implements Function
{
   public Object clone()
   {
      return new Sum();
   }

   public String getName()
   {
      return "Sum"; //$NON-NLS-1$
   }

   public void update(Object o)
   {
      // Nulls and other non-numbers are skipped: updating with 2, "x" and 3.5 leaves 5.5.
      if (o instanceof Number)
         m_Value += ((Number) o).doubleValue();
   }

   public void update(Object[] o)
   {
      for (int i = 0; i < o.length; i++)
         update(o[i]);
   }

   public Object getResult()
   {
      return Double.valueOf(m_Value);
   }

   public String getResultName(String columnName)
   {
      return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name.Sum", columnName); //$NON-NLS-1$
   }

   public DataType getResultType(DataType in)
   {
      return DataType.DOUBLE;
   }

   public void reset()
   {
      m_Value = 0.0d;
   }

   public boolean equals(Object o)
   {
      return o != null && o.getClass() == getClass();
   }

   private double m_Value;
}
