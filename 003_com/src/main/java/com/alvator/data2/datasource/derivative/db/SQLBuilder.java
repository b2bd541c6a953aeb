/*
 * Configures the shared SQL builder with the Derby dialect for the given connection, table name
 * and schema.
 */
package com.alvator.data2.datasource.derivative.db;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.output.sql.BasicSQLBuilder;
import com.alvator.data2.output.sql.Dialect;

import java.sql.Connection;

public class SQLBuilder extends BasicSQLBuilder
{
  public SQLBuilder(Connection conn, String tableName, DataSchema schema)
      throws DataException
  {
    super(conn, Dialect.getInstance("Derby"), tableName, schema);
  }
}
