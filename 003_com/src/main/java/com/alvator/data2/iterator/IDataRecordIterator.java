/*
 * Declares a cursor over data records, whose fetch and close steps can fail with DataException.
 */
package com.alvator.data2.iterator;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;

public interface IDataRecordIterator
{
  boolean hasNext();
  DataRecord next() throws DataException;
  
  void close() throws DataException;
}
