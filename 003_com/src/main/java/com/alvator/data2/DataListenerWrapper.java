/*
 * Passes every DataListener call, and processRecord's result, unchanged to the listener given at
 * construction, so a subclass can override single calls and still reach the wrapped listener
 * through m_Listener.
 */
package com.alvator.data2;

public class DataListenerWrapper implements DataListener {
  /**
   * dl is stored unchecked, so a null listener fails with NullPointerException on the first
   * forwarded call.
   */
  public DataListenerWrapper(DataListener dl) {
    m_Listener = dl;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////
  //
  //	DataListener Methods
  //
  ////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public void startData(IDataSource src) throws DataException {
    m_Listener.startData(src);
  }

  @Override
  public void startGroup(DataGroup group) throws DataException {
    m_Listener.startGroup(group);
  }

  @Override
  public boolean processRecord(DataRecord record) throws DataException {
    return m_Listener.processRecord(record);
  }

  @Override
  public void endGroup(DataGroup group) throws DataException {
    m_Listener.endGroup(group);
  }

  @Override
  public void endData(IDataSource src) throws DataException {
    m_Listener.endData(src);
  }

  ///////////////////////////////////////////////////////////////////////////////
  protected final DataListener m_Listener;
}
