/*
 * Wraps a data listener, forwarding every call unchanged and reporting progress to the push
 * context as records pass.
 */
package com.alvator.ensemble.ds;

import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;

/**
 * Passes the data on to another listener and throbs the context every few records.
 */
public class DLThrobber implements DataListener {
   public DLThrobber(PushContext cxt, DataListener dl) {
      m_Context = cxt;
      m_Listener = dl;
   }

   public void startData(IDataSource src) throws DataException {
      m_Listener.startData(src);
   }

   public void startGroup(DataGroup group) throws DataException {
      m_Listener.startGroup(group);
   }

   public boolean processRecord(DataRecord rec) throws DataException {
      // The count is taken before forwarding and whatever the listener returns, so the 100th,
      // 200th and every later hundredth record throbs. It is never reset, so it runs on across
      // groups and across repeated startData calls.
      if (++m_Count % EVERY == 0)
         m_Context.throb();
      return m_Listener.processRecord(rec);
   }

   public void endGroup(DataGroup group) throws DataException {
      m_Listener.endGroup(group);
   }

   public void endData(IDataSource src) throws DataException {
      m_Listener.endData(src);
   }

   private static final int EVERY = 100;
   private PushContext m_Context;
   private DataListener m_Listener;
   private int m_Count;
}
