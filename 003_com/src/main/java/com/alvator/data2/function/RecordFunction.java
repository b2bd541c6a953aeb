package com.alvator.data2.function;

/**
 * A Function that is updated with whole DataRecords and reads its column from them.
 */
public interface RecordFunction extends Function
{
   public void setColumnName(String name);

   public void setColumnIndex(int idx);
}
