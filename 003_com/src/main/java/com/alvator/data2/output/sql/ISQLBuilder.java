package com.alvator.data2.output.sql;

import java.util.List;

/**
 * Builds the SQL a JDBC data store runs against its table.
 */
public interface ISQLBuilder
{
   public List<String> getPrimaryKeys();

   public Dialect getDialect();

   public int getBatchSize();

   public String createString();

   public String insertString();

   public String existsString();

   public String updateString();

   public String deleteString();

   public String dropString();
}
