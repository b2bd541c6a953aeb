/*
 * Creates pools for a given JDBC URL and destroys them again.
 */
package com.alvator.data2.pool;

import java.sql.SQLException;

public interface IPoolFactory {
    IPool newPool(String url) throws SQLException;
    void destroy(IPool pool) throws SQLException;
}
