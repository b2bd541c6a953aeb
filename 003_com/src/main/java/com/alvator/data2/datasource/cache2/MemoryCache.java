/*
 * Holds a fully built DataTable in memory together with its path, memento and expiry, and replays
 * the table on each push.
 */
package com.alvator.data2.datasource.cache2;

import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataTable;
import com.alvator.data2.PushContext;

public class MemoryCache implements ICache {

  public MemoryCache(String cachePath, long expiry, DataTable data, String memento) {
    assert cachePath != null;
    // Expiry is an absolute time in milliseconds; 0 means the cache never expires.
    assert expiry >= 0;
    assert data != null;
    assert memento != null;
    m_CachePath = cachePath;
    m_Expiry = expiry;
    m_DataTable = data;
    m_Memento = memento;
  }

  @Override
  public String getCachePath() {
    return m_CachePath;
  }

  @Override
  public boolean hasExpired() {
    if (m_Expiry == 0) {
      return false;
    }
    long curr = System.currentTimeMillis();
    return curr > m_Expiry;
  }

  @Override
  public boolean isConsistent(DataSchema schema) {
    // The schema must equal that of the held table, so any change in the wrapped source's columns
    // invalidates the cache.
    return m_DataTable.getSchema().equals(schema);
  }

  @Override
  public boolean isConsistent(String memento) {
    return m_Memento.equals(memento);
  }

  @Override
  public void pushTo(PushContext cxt, DataListener dl) throws DataException {
    m_DataTable.pushTo(cxt, dl);
  }

  public String getMemento() {
    return m_Memento;
  }

  @Override
  public String toString() {
    // Used in the manager's log messages to identify a cache by its path and memento.
    return m_CachePath + ":" + m_Memento;
  }

  private final String m_CachePath;
  private final long m_Expiry;
  private final DataTable m_DataTable;
  private final String m_Memento;
}
