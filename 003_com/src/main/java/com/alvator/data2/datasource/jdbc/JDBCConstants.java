package com.alvator.data2.datasource.jdbc;

/**
 * Marks the classes that share the JDBC data source names.
 */
public interface JDBCConstants
{
}
