/*
 * A cached result set for one path, checked for expiry, schema and parameter memento before its
 * rows are replayed to a listener.
 */
package com.alvator.data2.datasource.cache2;

import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;

public interface ICache {
  public String getCachePath();
  public boolean hasExpired();
  public boolean isConsistent(DataSchema schema);
  public boolean isConsistent(String memento);
  public void pushTo(PushContext cxt, DataListener dl) throws DataException;
}
