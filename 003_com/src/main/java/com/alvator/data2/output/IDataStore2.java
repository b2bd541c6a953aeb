package com.alvator.data2.output;

import com.alvator.data2.datasource.composite.DataStore;

/**
 * An IDataStore that keeps the composite DataStore node it was built from.
 */
public interface IDataStore2 extends IDataStore
{
   public DataStore getDataStore();

   public void setDataStore(DataStore ds);
}
