/*
 * Terminal listener that counts records and timestamps the start and end of a data run;
 * getStatistics returns an immutable snapshot of the latest figures.
 */
package com.alvator.ensemble.ds;

import com.alvator.arch.IAdaptable;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.IDataSource;

/**
 * Listens to records and keeps track of the number of records that have passed through, start time and stop time.
 */
public class StatisticsListener implements DataListener2
{
  /**
   * Immutable result of one run; the duration is stop minus start in milliseconds, so a start of
   * 1000 and a stop of 1250 give 250.
   */
  public static class Statistics
  {
    public final int count;
    public final long startTime;
    public final long stopTime;

    public Statistics (int count, long startTime, long stopTime)
    {
      this.count = count;
      this.startTime = startTime;
      this.stopTime = stopTime;
    }

    public long getDurationMillis ()
    {
      return stopTime - startTime;
    }
  }

  // IAdaptable

  @Override
  public <T> T getAdapter (Class<T> cls)
  {
    if (cls == IAdaptable.class)
      return cls.cast (this);

    return null;
  }


  // DataListener

  @Override
  public void startData (IDataSource src) throws DataException
  {
    m_Count = 0;
    m_StartTime = System.currentTimeMillis ();
  }

  @Override
  public void startGroup (DataGroup group) throws DataException
  {
  }

  @Override
  public boolean processRecord (DataRecord record) throws DataException
  {
    // Every record is counted, and true is returned for each one.
    m_Count++;
    return true;
  }

  @Override
  public void endGroup (DataGroup group) throws DataException
  {
  }

  @Override
  public void endData (IDataSource src) throws DataException
  {
    // The stop time is set only here, so a snapshot taken before endData carries the previous
    // run's stop time, or zero before any run.
    m_StopTime = System.currentTimeMillis ();
  }


  /**
   * A new snapshot is built on each call, so later runs do not change statistics already handed
   * out.
   */
  public Statistics getStatistics ()
  {
    return new Statistics (m_Count, m_StartTime, m_StopTime);
  }

  private int m_Count;
  private long m_StartTime;
  private long m_StopTime;
}
