/*
 * Holds the settings for reaching a data source: datasource type, driver key, URL, connection pool
 * name and timeout, and a Properties map. Values come in through the constructors or setters, and
 * copy gives an instance whose properties change independently.
 */
package com.alvator.qb.model;

import java.util.Properties;

public class QBConnection {

	private String m_ConnectionPoolName;
	private long m_ConnectionPoolTimeout;
	private String m_DatasourceType;
	private String m_DriverKey;
	private String m_URL;
	private Properties m_Properties;

	public QBConnection() {
		m_Properties = new Properties();
	}

	/**
	 * Keeps the given Properties object itself, not a copy, so properties added later through
	 * addProperty also appear in the caller's object.
	 */
	public QBConnection(String type, String driverKey, String url,
			Properties props) {
		m_DatasourceType = type;
		m_DriverKey = driverKey;
		m_URL = url;
		m_Properties = props;
	}

	public String getDatasourceType() {
		return m_DatasourceType;
	}

	public void setDatasourceType(String datasource) {
		m_DatasourceType = datasource;
	}

	public String getDriverKey() {
		return m_DriverKey;
	}

	public void setDriverKey(String key) {
		m_DriverKey = key;
	}

	public String getURL() {
		return m_URL;
	}

	public void setURL(String url) {
		m_URL = url;
	}

	public Properties getProperties() {
		return m_Properties;
	}

	public void setConnectionPool(String name) {
		m_ConnectionPoolName = name;
	}

	public String getConnectionPool() {
		return m_ConnectionPoolName;
	}

	public void setConnectionPoolTimeout(long timeout) {
		m_ConnectionPoolTimeout = timeout;
	}

	public long getConnectionPoolTimeout() {
		return m_ConnectionPoolTimeout;
	}

	public void setProperties(Properties props) {
		m_Properties = props;
	}

	public void addProperty(String name, String value) {
		m_Properties.put(name, value);
	}

	/**
	 * The String and long fields are assigned directly. Only the Properties are rebuilt with
	 * putAll, so adding a property to the copy leaves this instance unchanged.
	 */
	public QBConnection copy() {
		QBConnection copy = new QBConnection();

		copy.m_ConnectionPoolName = m_ConnectionPoolName;
		copy.m_ConnectionPoolTimeout = m_ConnectionPoolTimeout;
		copy.m_DatasourceType = m_DatasourceType;
		copy.m_DriverKey = m_DriverKey;
		copy.m_URL = m_URL;
		copy.m_Properties = new Properties();
		copy.m_Properties.putAll(m_Properties);

		return copy;
	}
}
