/*
 * Declares a source that opens a record iterator, given a string-keyed status map.
 */
package com.alvator.data2.iterator;

import com.alvator.data2.DataException;

import java.util.Map;

public interface IDataRecordIterable
{
  IDataRecordIterator iterator(Map<String, String> status) throws DataException;
}
