/*
 * Contract for resolving a data source by id, given a manager.
 */
package com.alvator.data2;

import com.alvator.js.WrapWithDoPrivileged;

@WrapWithDoPrivileged
public interface DataSourceManager {
    IDataSource getDataSource(DataSourceManager dsm, String id) throws DataException;
}
