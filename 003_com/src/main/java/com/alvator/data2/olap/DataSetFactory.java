package com.alvator.data2.olap;

/**
 * Creates the IDataSet kept for one key of a level.
 */
public interface DataSetFactory
{
   public IDataSet create(Level level, Object key, String name);
}
