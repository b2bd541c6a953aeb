/*
 * Describes a configurable JDBC connection pool. Callers set the driver, URL, sizing, retry and
 * credential settings through setters that may veto a value with `PropertyVetoException`. They
 * then obtain connections with `getConnection` and shut the pool down with `close`. Pools are
 * created by an `IPoolFactory`.
 */
package com.alvator.data2.pool;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public interface IPool {
    
    void setDriverClass(String name) throws PropertyVetoException;
    void setJdbcUrl(String url) throws PropertyVetoException;
    void setMaxPoolSize(int maxPoolSize) throws PropertyVetoException;
    void setAcquireRetryAttempts(int acquireRetryAttempts) throws PropertyVetoException;
    void setAcquireRetryDelay(int acquireRetryDelay) throws PropertyVetoException;
    void setAcquireIncrement(int acquireIncrement) throws PropertyVetoException;
    void setMinPoolSize(int minPoolSize) throws PropertyVetoException;
    void setUser(String user) throws PropertyVetoException;
    void setPassword(String password) throws PropertyVetoException;
    void setMaxIdleTime(int maxIdleTime) throws PropertyVetoException;
    void setMaxConnectionAge(int maxConnectionAge) throws PropertyVetoException;
    void setJDBCProperties(Properties props) throws PropertyVetoException;
    Connection getConnection() throws SQLException;
    void close() throws SQLException;
}
