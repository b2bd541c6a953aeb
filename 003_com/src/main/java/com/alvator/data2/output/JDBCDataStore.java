/*
 * Opens a plain JDBC connection through DriverManager from driver, URL, user and password
 * settings, each passed through the push context's substitute first. The driver class is loaded
 * with the thread's context class loader before connecting. Connection metadata is logged at debug
 * level, or at error level when opening fails. Two stores are equal when driver and URL match, so
 * user and password do not count.
 */
package com.alvator.data2.output;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class JDBCDataStore extends BaseJDBCDataStore {
	private static final Logger m_Log = Logger.getLogger(JDBCDataStore.class);
	/**
	 * Read once when the class loads, so a later change of log level does not switch these debug
	 * messages on or off.
	 */
	private static final boolean m_Debug = m_Log.isDebugEnabled();

    @SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> cls) {
    	if (cls == IDataSource.class)
    		return (T) new DSWrapper(this);
    	else
    		return null;
    }

    public List<Parameter> getParameters() {
    	// Only URL, user and password are scanned; the driver setting is not.
    	ArgumentMap map = new ArgumentMap(); 
    	map.extractParameters(m_URL);
    	map.extractParameters(m_User);
    	map.extractParameters(m_Password);
    	return map.getParameters();
    }

    public String getDriver() {
    	return m_Driver;
    }

    public void setDriver(String driver) {
    	m_Driver = driver;
    }

    public String getPassword() {
    	return m_Password;
    }

    public void setPassword(String password) {
    	m_Password = password;
    }

    public String getURL() {
    	return m_URL;
    }

    public void setURL(String url) {
    	m_URL = url;
    }

    public String getUser() {
    	return m_User;
    }

    public void setUser(String user) {
    	m_User = user;
    }

    public boolean equals(Object obj) {
    	if (!(obj instanceof JDBCDataStore))
    		return (false);
    	JDBCDataStore other = (JDBCDataStore) obj;
    	return (equal(m_Driver, other.m_Driver) && equal(m_URL,other.m_URL));
    }

    /**
     * Null-tolerant comparison: two nulls are equal, while a null and a non-null string are not.
     */
    private static boolean equal(String s1, String s2) {
    	if (s1 == null)
    		return (s2 == null);
    	return (s1.equals(s2));
    }

    protected Connection openConnection() throws DataException {
		try {
		    ClassLoader cl = Thread.currentThread().getContextClassLoader();
			// Loading with initialization runs the driver class's static setup, which is how JDBC
			// drivers register with DriverManager; any failure here, not only a missing class, is
			// reported as driver not found with the raw setting.
			Class.forName(m_Context.substitute(m_Driver), true, cl);
		} catch (Exception ex) {
			throw new DataException("Driver not found: "+m_Driver,ex);
		}
		try {
			String url = m_Context.substitute(m_URL);
			String user = m_Context.substitute(m_User);
			String pass = m_Context.substitute(m_Password);
			m_Connection = DriverManager.getConnection(url,user,pass);
			if (m_Debug)
			   printConnectionInfo("Connection information ", false/*info only*/);
			// Auto-commit is left as the driver sets it unless the store is configured with it
			// off.
			if (!m_AutoCommit) {
				m_Connection.setAutoCommit(false);
				if (m_Debug)
					printConnectionInfo("Set auto commit off ", false/*info only*/);
			}
			return(m_Connection);
		} catch (Exception ex) {
			printConnectionInfo("Open connection Error ", true/*error*/);
			throw new DataException("Open connection error: "+ex, ex);
		}
    }
    
    /**
	 * Logs connection information
	 * @param str message prefix
	 * @param error log at error level instead of debug level
	 */
	private void printConnectionInfo(String str, boolean error){
		try {
			StringBuilder sb=new StringBuilder();
			// With no connection, only the prefix is logged.
			if (m_Connection!=null){
				DatabaseMetaData md = m_Connection.getMetaData();
				sb.append("Driver name: "+ md.getDriverName());
				sb.append(", Database product name: "+ md.getDatabaseProductName());
				sb.append(", version :"+ md.getDatabaseProductVersion());
				sb.append(", User: "+ md.getUserName());
				sb.append(", URL: "+ md.getURL());
				sb.append(", Auto-commit: "+ m_Connection.getAutoCommit());
			}
			if (error) {
				m_Log.error(str+"; " + sb.toString());
			}
			else{
				m_Log.debug(str+"; " + sb.toString());
			}
		} catch (SQLException ex) {
			m_Log.error("Unable to extract connection information");
		}
	}

	public Logger getLog() {
		return m_Log;
	}
    
    private String m_URL;
    private String m_User;
    private String m_Password;
}
