package com.alvator.data2;

import com.alvator.js.WrapWithDoPrivileged;

/**
 * Hands out string ids for temporary data sources, each starting with TEMP_PREFIX, and resolves or
 * removes them by id.
 */
@WrapWithDoPrivileged
public interface TransientDataSourceManager
{
  /**
   * Temporary datasource identifiers start with this string.
   */
  String TEMP_PREFIX = "temp:";

  /**
   * Returns an identifier for the given data source.
   */
  String addTempDataSource(IDataSource ds);

  /**
   * Returns the temporary datasource corresponding to the specified identifier,
   * or null if none.
   */
  IDataSource getTempDataSource(String id);

  /**
   * Removes the given temporary datasource.
   */
  void removeTempDataSource(String id);

  /**
   * @return true if the given identifier is for a temporary datasource
   */
  boolean isTempDataSource(String id);
}
