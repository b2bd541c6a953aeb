/*
 * Callback through which a column processor hands back each completed row.
 */
package com.alvator.data2.datasource.xml;

import com.alvator.data2.DataException;

public interface IProcessor
  {
  public void processRecord(Object[] obj)
    throws DataException;
  }
