/*
 * Opens JDBC connections described by a QBConnection. createConnection first collects parameters
 * from the URL, pool path and property values. If there are any, it shows a ParameterUI wizard and
 * continues with a substituted copy, returning null when the wizard is not finished. It then
 * dispatches on the datasource type to one of three paths: a DriverManager connection, a
 * connection pool stored in the Repository, or a JNDI DataSource lookup. fillParameters runs the
 * same prompt for a JDBCConnector and hands back the filled lookup instead of a connection.
 */
package com.alvator.qb.jdbc;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.Parameter;
import com.alvator.data2.datasource.jdbc.JDBCConnector;
import com.alvator.data2.pool.ConnectionPool;
import com.alvator.data2.pool.ConnectionPoolDefinition;
import com.alvator.ensemble.wizard.ParameterUI;
import com.alvator.qb.model.QBConnection;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public final class ConnectionFactory {

	public static final String TYPE_JDBC_JNDI = "JDBC JNDI Data Source";
	public static final String TYPE_JDBC = "JDBC Data Source";
	public static final String TYPE_JDBC_POOL = "JDBC Connection Pool Data Source";
	public static final String JDBC_JNDI_RESOURCE = "resource";
	public static final String JDBC_JNDI_USER = "user";
	public static final String JDBC_JNDI_PASSWORD = "password";

	/**
	 * Returns null, not an exception, when the user abandons the parameter wizard, so callers must
	 * check for null; unrecognised datasource types end in an SQLException.
	 */
	public static Connection createConnection(QBConnection qbconn) throws SQLException, NamingException {
		ArgumentMap map = new ArgumentMap();
		map.extractParameters(qbconn.getURL());
		map.extractParameters(qbconn.getConnectionPool());
		Properties props = qbconn.getProperties();
		for (Object o : props.values()) {
			map.extractParameters((String) o);
		}
		QBConnection actual = qbconn;

		List<Parameter> params = map.getParameters();
		// Substitution only happens when parameters were found, so a QBConnection without them is
		// passed on unchanged rather than copied.
		if (params.size() > 0) {
			actual = handleParams(qbconn, props, params);
			if (actual == null) {
				return null;
			}
		}
		String dsType = actual.getDatasourceType();

		// The type must equal one of the three constants exactly; any other string falls through
		// to the exception below.
		if (dsType.equals(TYPE_JDBC_JNDI)) {
			return createJDBCJNDIConnection(actual);
		} else if (dsType.equals(TYPE_JDBC)) {
			return createJDBCConnection(actual);
		} else if (dsType.equals(ConnectionFactory.TYPE_JDBC_POOL)) {
			return createPoolConnection(actual);
		}
		throw new SQLException("Unknown connection type: " + dsType);
	}

	/**
	 * Leaves qbconn untouched and returns a copy whose URL, pool path and property values have the
	 * wizard's answers substituted; property keys are kept as they are.
	 */
	private static QBConnection handleParams(QBConnection qbconn,
		Properties props, List<Parameter> params) {
		ParameterUI wiz = new ParameterUI(params, null);
		ElixirFrame frame = Elixir.get(ElixirFrame.class);
		frame.showWizard(wiz);
		if (!wiz.isFinished())
			return null;

		ArgumentMap.CallbackMap lookup = new ArgumentMap.CallbackMap();
		wiz.populateProperties(lookup);
		Properties newProps = new Properties();
		for (Iterator<Map.Entry<Object, Object>> it = props.entrySet()
			.iterator(); it.hasNext();) {
			Map.Entry<Object, Object> entry = it.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			value = ArgumentMap.substitute(value, lookup);
			newProps.put(key, value);
		}
		String url = ArgumentMap.substitute(qbconn.getURL(), lookup);
		String pool = ArgumentMap.substitute(qbconn.getConnectionPool(),
			lookup);
		QBConnection copy = qbconn.copy();
		copy.setConnectionPool(pool);
		copy.setURL(url);
		copy.setProperties(newProps);
		return copy;
	}

	/**
	 * Distinguishes two outcomes for the caller: null means the wizard was cancelled, while an
	 * empty lookup means the connector had no parameters and no prompt was shown.
	 */
	public static ArgumentMap.ICallback fillParameters(JDBCConnector conn) {
		ArgumentMap.CallbackMap lookup = new ArgumentMap.CallbackMap();
		ArgumentMap argmap = new ArgumentMap();
		conn.extractParameters(argmap);
		List<Parameter> params = argmap.getParameters();
		if (params.size() > 0) {
			ParameterUI wiz = new ParameterUI(params, null);
			ElixirFrame frame = Elixir.get(ElixirFrame.class);
			frame.showWizard(wiz);
			if (!wiz.isFinished())
				return null;
			wiz.populateProperties(lookup);
		}
		return lookup;
	}

	private static Connection createJDBCConnection(QBConnection qbconn)
		throws SQLException {
		String driverClass = qbconn.getDriverKey();
		// An empty driver key skips loading, leaving DriverManager to use whichever drivers are
		// already registered.
		if (StringUtil.notEmpty(driverClass)) {
			try {
				ClassLoader loader = Thread.currentThread()
					.getContextClassLoader();
				// instantiating the driver class registers it with the DriverManager
				Class.forName(driverClass, true, loader).newInstance();
			} catch (Throwable t) {
				// Any failure to load or instantiate the class, including errors, is reported as
				// an SQLException naming the class.
				throw new SQLException("Can't load driver: " + driverClass);
			}
		}
		String url = qbconn.getURL();
		return DriverManager.getConnection(url, qbconn.getProperties());
	}

	private static Connection createPoolConnection(QBConnection qbconn)
		throws SQLException {
		Repository repository = Elixir.get(Repository.class);
		// The connection's pool field is a repository path; a missing file is reported after the
		// if block.
		FileObject poolFO = repository.getFile(qbconn.getConnectionPool());
		if (poolFO != null) {
			try {
				ConnectionPool pool = ConnectionPoolDefinition.load(poolFO);
				// Writes the pool's driver onto the passed connection, which may be the
				// substituted copy rather than the caller's object.
				qbconn.setDriverKey(pool.getDriver());
				return pool.getConnection();
			} catch (IOException ex) {
				throw new SQLException("Can't load pool definition: " + ex);
			}
		}
		throw new SQLException("Unable to locate connection pool at: "
			+ qbconn.getConnectionPool());
	}

	/**
	 * For JNDI the driver key holds the initial context factory class, the URL is the provider
	 * URL, and the "resource", "user" and "password" properties give the lookup name and
	 * credentials.
	 */
	private static Connection createJDBCJNDIConnection(QBConnection qbconn)
		throws SQLException, NamingException {
		// Test for JDK Platform 2
		String contextName = qbconn.getDriverKey();
		if (!testJNDI()) {
			throw new RuntimeException(
				"javax.naming.Context does not exist, need JDK platform 2");
		}
		// Test for JDBC 2
		if (!testJDBC2()) {
			throw new RuntimeException(
				"javax.sql.DataSource does not exist, need J2EE");
		}
		// Test for specified InitialContext
		if (StringUtil.notEmpty(contextName) && !testContextName(contextName)) {
			throw new RuntimeException("Context Factory,"
				+ contextName
				+ ", does not exist, need to be in classpath");
		}

		String url = qbconn.getURL();
		Properties props = qbconn.getProperties();
		String resourceName = props.getProperty(JDBC_JNDI_RESOURCE);
		String userName = props.getProperty(JDBC_JNDI_USER);
		String password = props.getProperty(JDBC_JNDI_PASSWORD);

		Hashtable<Object, Object> env = new Hashtable<Object, Object>();
		if (StringUtil.notEmpty(contextName)) {
			env.put(InitialContext.INITIAL_CONTEXT_FACTORY, contextName);
		}
		env.put(InitialContext.PROVIDER_URL, url);
		// Credentials are added only with a non-empty user name; a present but empty password is
		// still passed.
		if (StringUtil.notEmpty(userName)) {
			env.put(InitialContext.SECURITY_PRINCIPAL, userName);
			if (password != null) {
				env.put(InitialContext.SECURITY_CREDENTIALS, password);
			}
		}
		InitialContext ctx = null;
		try {
			ctx = new InitialContext(env);
			DataSource ds = (DataSource) ctx.lookup(resourceName);
			return ds.getConnection();
		} finally {
			try {
				if (ctx != null) {
					ctx.close();
				}
			} catch (Exception e) {
				m_Log.warn("An error occurred closing the initial context: "
					+ e);
			}
		}
	}

	/**
	 * Each test method probes a class with Class.forName and logs, then returns false, if it
	 * cannot be loaded.
	 */
	public static boolean testJNDI() {
        try {
            Class.forName( "javax.naming.Context" );
            return true;
        }
        catch ( Exception ex ) {
            m_Log.error("No JNDI Exception: "+ex);
        }
        return false;
    }

	public static boolean testJDBC2() {
		try {
			Class.forName("javax.sql.DataSource");
			return true;
		} catch (Exception ex) {
			m_Log.error("JDBC 2 not in classpath Exception: " + ex);
		}
		return false;
	}

	public static boolean testContextName(String name) {
		try {
			Class.forName(name);
			return true;
		} catch (Exception ex) {
            m_Log.error("Context factory may not be in class path: " + ex);
		}
		return false;
	}

	private final static Logger m_Log = Logger.getLogger ( ConnectionFactory.class );

}
