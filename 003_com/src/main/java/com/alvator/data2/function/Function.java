package com.alvator.data2.function;

import com.alvator.data2.DataType;

/**
 * An aggregate over the values of one column: update with each value, read the result, reset.
 */
public interface Function extends Cloneable
{
   /** A fresh instance of the same function. */
   public Object clone();

   public String getName();

   public void update(Object o);

   public void update(Object[] o);

   public Object getResult();

   public String getResultName(String columnName);

   public DataType getResultType(DataType in);

   public void reset();
}
