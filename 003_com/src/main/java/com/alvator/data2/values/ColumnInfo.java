package com.alvator.data2.values;

import com.alvator.data2.DataType;

import java.util.Map;

/**
 * The profile of one column: value counts, nulls, lengths, average and extremes.
 */
public interface ColumnInfo
{
   public Map<String, Long> getValues();

   public long getRecordCount();

   public long getNullCount();

   public DataType getType();

   public int getMinLength();

   public int getMaxLength();

   public double getAverage();

   public String getMin();

   public String getMax();
}
