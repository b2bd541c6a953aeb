package com.alvator.data2.grouping;

import com.alvator.data2.DataType;

/**
 * Maps a value to the key of the group it belongs to.
 */
public interface Grouper
{
   public Object getGroup(Object o);

   public DataType getGroupType(DataType input);
}
