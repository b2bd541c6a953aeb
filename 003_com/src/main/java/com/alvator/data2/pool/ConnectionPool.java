/*
 * Keeps the settings of one named database connection pool and builds an IPool from them on
 * demand, through the IPoolFactory found with Elixir. It hands out connections from that pool.
 * Most setters mark the object dirty and notify dirty listeners, several of them only when the
 * value actually changes. The next getConnection then destroys the running pool and builds another
 * from the current settings. A failed connection request also destroys the pool. m_Pool is read
 * and replaced only under the object's lock.
 */
package com.alvator.data2.pool;

import com.alvator.arch.Elixir;
import com.alvator.arch.ICachedFile;
import com.alvator.arch.IDirtyState;
import com.alvator.arch.ISecurity;
import com.alvator.v2.repository.FileObject;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Pooled database connection access layer
 */
public class ConnectionPool implements IDirtyState, ICachedFile
{
	
	/**
	 * Rebuilds under the lock if the settings changed, then copies the reference so the connection
	 * is requested outside the lock. Any SQLException destroys the pool before it is rethrown, so
	 * the next call builds a fresh one.
	 */
	public Connection getConnection() throws SQLException {
		IPool pool;
		synchronized (this) {
			if (isDirty()) {
				destroyPool();
			}

			if (m_Pool == null) {
				buildPool();
			}
			pool = m_Pool;
		}
		
		Connection connection = null;
		try {
			connection = pool.getConnection();
		} catch (SQLException ex) {
			destroyPool();
			throw ex;
		}

		return connection;
	}

	@Override
	public boolean isUpToDate() {
		// True only while the file's modified time equals the one captured in setFileObject.
		return m_LastModified == m_File.lastModified();
	}

	@Override
	public void setFileObject(FileObject fo) {
		m_File = fo;
		m_LastModified = m_File.lastModified();
	}

	@Override
	public FileObject getFileObject() {
		return m_File;
	}
	
	public ISecurity getSecurity() {
		return m_Security;
	}

	public long getExpiry() {
		return m_Expiry;
	}

	/**
	 * Default is 7200; buildPool casts it to int and passes it as the pool's max idle time.
	 */
	public void setExpiry(long expiry) {
		if (m_Expiry != expiry) {
			m_Expiry = expiry;
			setDirty(true);
		}
	}

	public int getMaxConn() {
		return 0;
	}

	public void setMaxConn(int maxconn) {
	}

	public int getMaxPoolSize() {
		return m_MaxPool;
	}

	public void setMaxPoolSize(int maxpool) {
		if (m_MaxPool != maxpool) {
			m_MaxPool = maxpool;
			setDirty(true);
		}
	}

	public String getPassword() {
		return m_Password;
	}

	/**
	 * A null current value counts as a change, so the first call marks dirty even for null. The
	 * name, description, driver, URL and user setters use the same compare-then-mark pattern.
	 */
	public void setPassword(String password) {
		if ((m_Password == null)
				|| (!m_Password.equals(password))) {

			m_Password = password;
			setDirty(true);
		}
	}

	public String getPoolName() {
		return m_PoolName;
	}

	public void setPoolName(String poolname) {
		if ((m_PoolName == null) || (!m_PoolName.equals(poolname))) {
			m_PoolName = poolname;
			setDirty(true);
		}
	}

	public String getDescription() {
		return m_Description;
	}

	public void setDescription(String desc) {
		if ((m_Description == null) || (!m_Description.equals(desc))) {
			m_Description = desc;
			setDirty(true);
		}
	}

	public String getDriver() {
		return m_Driver;
	}

	public void setDriver(String driver) {
		if ((m_Driver == null) || (!m_Driver.equals(driver))) {
			m_Driver = driver;
			setDirty(true);
		}
	}

	public String getURL() {
		return m_URL;
	}

	public void setURL(String url) {
		if ((m_URL == null) || (!m_URL.equals(url))) {
			m_URL = url;
			setDirty(true);
		}
	}

	public String getUser() {
		return m_User;
	}

	public void setUser(String username) {
		if ((m_User == null) || (!m_User.equals(username))) {
			m_User = username;
			setDirty(true);
		}
	}
	
	public synchronized void destroyPool() {
		// If close throws, the exception is logged and m_Pool stays set.
		if (m_Pool == null) {
			return;
		}
		
		try {
			m_Log.debug("destroyPool");
			m_Pool.close();
			m_Pool = null;
		} catch (Exception e) {
			m_Log.error("Exception, destroyPool", e);
		}
	}

	
	/**
	 * Security settings held apart from the connection settings. Its password is its own field,
	 * not the one given to the pool. Every setter except setName marks the outer object dirty.
	 */
	private class PoolSecurity implements ISecurity {

		@Override
		public String getPassword() {
			return m_Password;
		}

		@Override
		public boolean isEncrypted() {
			return m_IsEncrypted;
		}

		@Override
		public boolean isHideInternals() {
			return m_IsHideInternals;
		}

		@Override
		public boolean isReadOnly() {
			return m_IsReadOnly;
		}

		@Override
		public void setEncrypted(boolean flag) {
			m_IsEncrypted = flag;
			setDirty(true);
		}

		@Override
		public void setHideInternals(boolean flag) {
			m_IsHideInternals = flag;
			setDirty(true);
		}

		@Override
		public void setPassword(String password) {
			m_Password = password;
			setDirty(true);
		}

		@Override
		public void setReadOnly(boolean flag) {
			m_IsReadOnly = flag;
			setDirty(true);
		}
		
		@Override
		public String getName() {
			return m_Name;
		}

		@Override
		public void setName(String name) {
			m_Name = name;
		}

		private String m_Name;
		private String m_Password;
		private boolean m_IsReadOnly;
		private boolean m_IsHideInternals;
		private boolean m_IsEncrypted;
	}
	
	/**
	 * Dirty state listeners.
	 */
	public void addDirtyListener(IDirtyState.Listener l) {
		m_DirtyListeners.add(l);
	}

	public boolean isDirty() {
		return m_IsDirty;
	}

	public void removeDirtyListener(IDirtyState.Listener l) {
		m_DirtyListeners.remove(l);
	}

	public void setDirty(boolean b) {
		// Listeners are told on every call, even when the flag doesn't change.
		m_IsDirty = b;
		fireDirty();
	}

	/**
	 * A driver that fails to load is only logged. If the pool rejects a setting, the partly
	 * built pool is destroyed and an SQLException is thrown.
	 */
	protected synchronized void buildPool() throws SQLException {
		// Returns early when a pool exists, so repeated calls build only once.
		if (m_Pool != null) {
			return;
		}

		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			// The driver is loaded through the current thread's context class loader.
			Class.forName(m_Driver, true, cl);
		} catch (Throwable t) {
			m_Log.warn("Can't load JDBC driver: " + m_Driver);
		}

		try {
			IPoolFactory factory = Elixir.get(IPoolFactory.class);
			if (factory == null) {
				// This IllegalStateException is not caught here and reaches the caller as is.
				throw new IllegalStateException("No IPoolFactory available");
			}
			
			// Copy JDBC properties
			Properties props = new Properties();
			// Copies the properties so that the pool never shares m_JDBCProperties.
			props.putAll(m_JDBCProperties);
			// Instantiate pool object
			m_Pool = factory.newPool(m_PoolName);
			m_Pool.setDriverClass(m_Driver);
			m_Pool.setJdbcUrl(m_URL);
			m_Pool.setJDBCProperties(props);
			// User and password go in after the properties, which would replace them, and pass
			// through the pool's substitution; a blank one is not passed on.
			m_Pool.setUser(m_User);
			m_Pool.setPassword(m_Password);
			m_Pool.setMaxPoolSize(m_MaxPool);
			m_Pool.setAcquireRetryAttempts(m_AcquireRetryAttempts);
			m_Pool.setAcquireRetryDelay(m_AcquireRetryDelay);
			m_Pool.setAcquireIncrement(m_AcquireIncrement);
			m_Pool.setMinPoolSize(m_MinPoolSize);
			m_Pool.setMaxIdleTime((int)m_Expiry);
			m_Pool.setMaxConnectionAge(m_MaxConnectionAge);
			
			// Cleared directly, without fireDirty, so listeners are not told the object is clean
			// again.
			m_IsDirty = false;
		} catch (PropertyVetoException e) {
			m_Log.error("Can't load Pool : " + m_PoolName, e);
			destroyPool();
			throw new SQLException("Can't load Pool : " + m_PoolName, e);
		}
	}

	protected void fireDirty() {
		Iterator<Listener> it = m_DirtyListeners.iterator();
		while (it.hasNext()) {
			Listener dl = it.next();
			dl.dirtyStateChanged(this);
		}
	}

	public int getMaxStatements() {
		return m_MaxStatments;
	}

	public void setMaxStatements(int maxStatments) {
		m_MaxStatments = maxStatments;
	}

	public void setMaxConnectionAge(int age) {
		// Doesn't mark dirty, so a new age reaches only a pool built after some other change;
		// setMaxStatements behaves the same way.
		m_MaxConnectionAge = age;
	}

	public int getMaxConnectionAge() {
		return m_MaxConnectionAge;
	}
	
	public int getAcquireRetryAttempts() {
		return m_AcquireRetryAttempts;
	}

	/**
	 * Marks the pool dirty, so a running pool is rebuilt; the other acquire and min-size setters
	 * do the same.
	 */
	public void setAcquireRetryAttempts(int acquireRetryAttempts) {
		m_AcquireRetryAttempts = acquireRetryAttempts;
		setDirty(true);
	}

	public int getAcquireRetryDelay() {
		return m_AcquireRetryDelay;
	}

	public void setAcquireRetryDelay(int acquireRetryDelay) {
		m_AcquireRetryDelay = acquireRetryDelay;
		setDirty(true);
	}

	public int getMinPoolSize() {
		return m_MinPoolSize;
	}

	public void setMinPoolSize(int minPoolSize) {
		m_MinPoolSize = minPoolSize;
		setDirty(true);
	}

	public int getAcquireIncrement() {
		return m_AcquireIncrement;
	}

	public void setAcquireIncrement(int acquireIncrement) {
		m_AcquireIncrement = acquireIncrement;
		setDirty(true);
	}
	
	public Properties getJDBCProperties() {
		// Returns the stored object itself; edits to it reach only the next pool built.
		return m_JDBCProperties;
	}
	
	public void setJDBCProperties(Properties props) {
		// Stored by reference and not marked dirty; buildPool copies it into a new Properties
		// object at the next build.
		m_JDBCProperties = props;
	}

	
	private String m_PoolName;
	private String m_Description;
	/**
	 * Defaults are passed to the pool at build time unless a setter changes them: 15 maximum, 3
	 * minimum, 10 retries, a retry delay of 1000 and 3 connections per acquisition.
	 */
	private int m_MaxPool = 15;
	private long m_Expiry = 60 * 60 * 2L;
	private String m_Driver;
	private String m_URL;
	private String m_User;
	private String m_Password;
	private FileObject m_File;
	private ISecurity m_Security = new PoolSecurity();
	private long m_LastModified;
	private boolean m_IsDirty;
	private int m_MaxStatments;
	private int m_MaxConnectionAge;
	private int m_MinPoolSize = 3;
	private int m_AcquireRetryAttempts = 10;
	private int m_AcquireRetryDelay = 1000;
	private int m_AcquireIncrement = 3;
	private Properties m_JDBCProperties = new Properties();
	private List<IDirtyState.Listener> m_DirtyListeners = new ArrayList<IDirtyState.Listener>();
	private IPool m_Pool;

	
	private static final org.apache.log4j.Logger m_Log = org.apache.log4j.Logger.getLogger(ConnectionPool.class);
}
