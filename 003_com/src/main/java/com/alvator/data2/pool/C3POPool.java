/*
 * Wraps a c3p0 ComboPooledDataSource as an IPool and forwards each setting to it. The driver
 * class, JDBC URL, user and password first pass through ArgumentMap.substitute with this object as
 * the callback. That callback's getValue returns null for every name. getPoolObject exposes the
 * wrapped data source, which C3POPoolFactory.destroy uses.
 */
package com.alvator.data2.pool;

import com.alvator.data2.ArgumentMap;
import com.alvator.util.StringUtil;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.DataSources;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class C3POPool implements IPool, ArgumentMap.ICallback
{
	/**
	 * ComboPooledDataSource uses the name to pick a c3p0 named configuration.
	 */
	public C3POPool(String name) {
		m_Pool = new ComboPooledDataSource(name);
	}

	public ComboPooledDataSource getPoolObject() {
		return m_Pool;
	}

	@Override
	public void setDriverClass(String driver) throws PropertyVetoException {
		m_Pool.setDriverClass(substitute(driver));
	}

	@Override
	public void setJdbcUrl(String url) {
		m_Pool.setJdbcUrl(substitute(url));
	}

	@Override
	public void setMaxPoolSize(int maxPool) throws PropertyVetoException {
		m_Pool.setMaxPoolSize(maxPool);
	}

	@Override
	public void setAcquireRetryAttempts(int acquireRetryAttempts) throws PropertyVetoException {
		m_Pool.setAcquireRetryAttempts(acquireRetryAttempts);
	}

	@Override
	public void setAcquireRetryDelay(int acquireRetryDelay) throws PropertyVetoException {
		m_Pool.setAcquireRetryDelay(acquireRetryDelay);
	}

	@Override
	public void setAcquireIncrement(int acquireIncrement) throws PropertyVetoException {
		m_Pool.setAcquireIncrement(acquireIncrement);
	}

	@Override
	public void setMinPoolSize(int minPoolSize) throws PropertyVetoException {
		m_Pool.setMinPoolSize(minPoolSize);
	}

	@Override
	public void setUser(String user) throws PropertyVetoException {
		// A value that is empty after substitution is not set, so the data source keeps the user
		// it had; setPassword does the same for the password.
		String u = substitute(user);
		if (StringUtil.notEmpty(u)) {
			m_Pool.setUser(u);
		}
	}

	@Override
	public void setPassword(String password) throws PropertyVetoException {
		String p = substitute(password);
		if (StringUtil.notEmpty(p)) {
			m_Pool.setPassword(p);
		}
	}

	@Override
	public void setMaxIdleTime(int expiry) throws PropertyVetoException {
		m_Pool.setMaxIdleTime(expiry);
	}

	@Override
	public void setMaxConnectionAge(int maxConnAge) throws PropertyVetoException {
		m_Pool.setMaxConnectionAge(maxConnAge);
	}

	@Override
	public void setJDBCProperties(Properties props) throws PropertyVetoException {
		m_Pool.setProperties(props);
	}

	@Override
	public Connection getConnection() throws SQLException {
		return m_Pool.getConnection();
	}

	@Override
	public void close() throws SQLException {
		// First closes the data source, then tears it down with DataSources.destroy;
		// C3POPoolFactory.destroy performs only the second step.
		m_Pool.close();
		DataSources.destroy(m_Pool);
	}

	@Override
	public String getValue(String name, String type) {
		return null;
	}
	
	private String substitute(String s) {
		return ArgumentMap.substitute(s, this);
	}
	
	private final ComboPooledDataSource m_Pool;
}
