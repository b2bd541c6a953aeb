/*
 * Acts as an empty data source: pushTo only brackets the data with startData and endData, so
 * listeners see a complete run with no records.
 */
package com.alvator.data2.datasource;

import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;

/**
 * A source with an empty schema and no records.
 */
public class NullDataSource extends AbstractDataSource
{
   public String getName()
   {
      return "Null";
   }

   public String getDescription()
   {
      return "";
   }

   public String getType()
   {
      return "Null";
   }

   public DataSchema getSchema()
   {
      // A new empty schema on each call.
      return new DataSchema();
   }

   public void pushTo(PushContext cxt, DataListener dl) throws DataException
   {
      dl.startData(this);
      dl.endData(this);
   }
}
