package com.alvator.data2.function;

import com.alvator.data2.DataType;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;

/**
 * The largest value by its natural order (numbers, strings, dates...); nulls are skipped and the
 * result keeps the column's type.
 */
public class Max implements Function
{
   public Object clone()
   {
      return new Max();
   }

   public String getName()
   {
      return "Max"; //$NON-NLS-1$
   }

   @SuppressWarnings({"unchecked", "rawtypes"})
   public void update(Object o)
   {
      if (o instanceof Comparable && (m_Value == null || sign() * ((Comparable) o).compareTo(m_Value) > 0))
         m_Value = o;
   }

   public void update(Object[] o)
   {
      for (int i = 0; i < o.length; i++)
         update(o[i]);
   }

   /** +1 keeps the largest value, -1 the smallest. */
   protected int sign()
   {
      return 1;
   }

   public Object getResult()
   {
      return m_Value;
   }

   public String getResultName(String columnName)
   {
      return I18NUtil.getString(I18N.ENSEMBLE, "Function.Name." + getName(), columnName); //$NON-NLS-1$
   }

   public DataType getResultType(DataType in)
   {
      return in;
   }

   public void reset()
   {
      m_Value = null;
   }

   public boolean equals(Object o)
   {
      return o != null && o.getClass() == getClass();
   }

   private Object m_Value;
}
