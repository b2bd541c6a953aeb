/*
 * Wraps another listener and forwards every data event to it unchanged while counting the records
 * that pass through, so it can sit in a listener chain and be read with getCount afterwards.
 */
package com.alvator.ensemble.ds;

import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.IDataSource;

/**
 * Listener filter that counts the number of records that have passed through.
 */
public class RecordCounter implements DataListener2
{
  public RecordCounter (DataListener2 dl)
  {
    m_DL = dl;
  }

  public DataListener2 getNextListener ()
  {
    return m_DL;
  }

  // IAdaptable

  @Override
  public <T> T getAdapter (Class<T> cls)
  {
    return m_DL.getAdapter (cls);
  }

  // DataListener

  @Override
  public void startData (IDataSource src) throws DataException
  {
    // The count restarts with each data run, so getCount reports only the latest run.
    m_Count = 0;
    m_DL.startData (src);
  }

  @Override
  public void startGroup (DataGroup group) throws DataException
  {
    m_DL.startGroup (group);
  }

  @Override
  public boolean processRecord (DataRecord record) throws DataException
  {
    // The record is counted before forwarding, so it is counted even if the next listener rejects
    // it or throws.
    m_Count++;
    return m_DL.processRecord (record);
  }

  @Override
  public void endGroup (DataGroup group) throws DataException
  {
    m_DL.endGroup (group);
  }

  @Override
  public void endData (IDataSource src) throws DataException
  {
    m_DL.endData (src);
  }

  public int getCount ()
  {
    return m_Count;
  }

  private DataListener2 m_DL;
  private int m_Count;
}
