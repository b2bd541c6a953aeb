package com.alvator.data2.grouping;

import com.alvator.data2.DataType;

/**
 * A Grouper that also names the group of a value.
 */
public interface NamedGrouper extends Grouper
{
   public String getGroupName(Object o, DataType type);
}
