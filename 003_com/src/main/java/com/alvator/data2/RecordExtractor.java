package com.alvator.data2;

/**
 * Simple data listener that extracts a particular record number from a data source.
 */
public class RecordExtractor implements DataListener {

   /**
    * Get a DataRecord from a DataSource.
    * @param src the DataSource
    * @param idx the index of the DataRecord (origin 0)
    * @return a DataRecord
    */
   public static DataRecord getRecord(IDataSource src, int idx) throws DataException {
      return getRecord(new DefaultPushContext(), src, idx);
   }

   /**
    * Get a DataRecord from a DataSource.
    * @param cxt the PushContext to use
    * @param src the DataSource
    * @param idx the index of the DataRecord (origin 0)
    * @return a DataRecord
    */
   public static DataRecord getRecord(PushContext cxt, IDataSource src, int idx) 
      throws DataException
   {
      // If idx is negative or the source has fewer than idx+1 records, the result is null.
      RecordExtractor re = new RecordExtractor(idx);
      src.pushTo(cxt, re);
      return re.getRecord();
   }

   public RecordExtractor(int idx) {
      m_Index = idx;
   }

   // DataListener
   public void startData(IDataSource src) throws DataException {
      // Counting restarts at each startData; a record found earlier is kept.
      m_Count = 0;
   }

   // DataListener
   public void startGroup(DataGroup group) throws DataException {
   }

   // DataListener
   public boolean processRecord(DataRecord record) throws DataException {
      // The index is 0-based and counts across all groups. Returning false marks the wanted record
      // as the point to stop.
      if(m_Count == m_Index) {
         m_Count++;
         m_Record = record;
         return false;
      }
      m_Count++;
      return true;
   }

   // DataListener
   public void endGroup(DataGroup group) throws DataException {
   }

   // DataListener
   public void endData(IDataSource src) throws DataException {
   }

   /**
    * @return the extracted DataRecord
    */
   public DataRecord getRecord() {
      return m_Record;
   }

   private final int m_Index;
   private int m_Count;
   private DataRecord m_Record;
}
