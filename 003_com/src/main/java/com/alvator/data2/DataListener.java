/*
 * Paired start and end callbacks for a data source and its groups, plus processRecord, which takes
 * one record and returns a boolean.
 */
package com.alvator.data2;

public interface DataListener {
  public void startData(IDataSource src) throws DataException;

  public void startGroup(DataGroup group) throws DataException;

  public boolean processRecord(DataRecord rec) throws DataException;

  public void endGroup(DataGroup group) throws DataException;

  public void endData(IDataSource src) throws DataException;
}
