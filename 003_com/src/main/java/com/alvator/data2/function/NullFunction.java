/*
 * A Function that ignores every value and always gives null, keeping the column's name and type
 * unchanged.
 */
package com.alvator.data2.function;

import com.alvator.data2.DataType;

/**
 * Ignores every value; the result is always null.
 */
public class NullFunction implements Function
{
   public Object clone()
   {
      return new NullFunction();
   }

   public String getName()
   {
      return "None"; //$NON-NLS-1$
   }

   public void update(Object o)
   {
   }

   public void update(Object[] o)
   {
   }

   public Object getResult()
   {
      return null;
   }

   public String getResultName(String columnName)
   {
      return columnName;
   }

   public DataType getResultType(DataType in)
   {
      return in;
   }

   public void reset()
   {
   }

   /**
    * Equality is by class alone, since instances hold no state.
    */
   public boolean equals(Object o)
   {
      return o != null && o.getClass() == getClass();
   }
}
