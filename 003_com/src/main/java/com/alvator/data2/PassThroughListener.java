package com.alvator.data2;

/**
 * Implementation of DataListener2 that delegates to a specified listener
 * but with the specified DataSource inserted into the calls.
 */
public class PassThroughListener implements DataListener2 {

   public PassThroughListener(IDataSource datasource, DataListener dl) {
      m_DataListener = dl;
      m_DataSource = datasource;
   }

   public <T> T getAdapter(Class<T> cls) {
      // Adapts only to IDataSource, returning the source given at construction.
      if(cls == IDataSource.class) return cls.cast(m_DataSource);
      return null;
   }

   // DataListener
   public void startData(IDataSource src) throws DataException {
      // The src argument is ignored; the wrapped listener always sees the constructor's data
      // source.
      m_DataListener.startData(m_DataSource);
   }
   // DataListener
   public void startGroup(DataGroup group) throws DataException {
      m_DataListener.startGroup(group);
   }

   // DataListener
   public boolean processRecord(DataRecord rec) throws DataException {
      return m_DataListener.processRecord(rec);
   }

   // DataListener
   public void endGroup(DataGroup group) throws DataException {
      m_DataListener.endGroup(group);
   }

   // DataListener
   public void endData(IDataSource src) throws DataException {
      // As in startData, the constructor's data source replaces src.
      m_DataListener.endData(m_DataSource);
   }

   private final DataListener m_DataListener;
   private final IDataSource m_DataSource;
}
