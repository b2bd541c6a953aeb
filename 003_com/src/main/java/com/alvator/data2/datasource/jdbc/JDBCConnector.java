/*
 * Describes three ways to open a JDBC connection, chosen by the element's type attribute: a driver
 * class with a URL, a pool definition file held in the Repository, or a JNDI lookup of a
 * DataSource. load builds the matching subclass from an XML element, and save writes it back under
 * the same element name and attribute keys, so the two round-trip. Connection settings may contain
 * parameters. extractParameters reports them into an ArgumentMap, substitute returns a copy with
 * them resolved, and getConnection resolves them through the same callback just before connecting.
 * Connectors sort by name, and equals compares every field within one subclass.
 */
package com.alvator.data2.datasource.jdbc;

import com.alvator.arch.Elixir;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.ArgumentMap.ICallback;
import com.alvator.data2.pool.ConnectionPool;
import com.alvator.data2.pool.ConnectionPoolDefinition;
import org.jdom2.Element;
import com.alvator.util.ClassUtil;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public abstract class JDBCConnector implements Comparable<JDBCConnector>
{
	/**
	 * Element name that every save implementation writes and that load expects to be given.
	 */
	public static final String ID = "jdbc-connector";
	
	/**
	 * Values of the type attribute that load dispatches on; each subclass returns its own value
	 * from getType, and save writes it back.
	 */
	public static final String TYPE_DRIVER	= "driver";
	public static final String TYPE_POOL	= "pool";
	public static final String TYPE_JNDI	= "jndi";
	
	public static final String TYPE			= "type";
	
	/**
	 * Attribute keys shared by the constructors and save; DRIVER and TYPE_DRIVER hold the same
	 * text but one is an attribute key and the other a type value.
	 */
	public static final String DRIVER 		= "driver";
	public static final String URL 			= "url";
	public static final String USERNAME 	= "username";
	public static final String PASSWORD 	= "password";
	
	/**
	 * Child element name for each extra connection property, with the key in its name attribute
	 * and the value as its text.
	 */
	public static final String PROPERTY 	= "property";
	
	public static final String NAME 		= "name";
	
	public static final String POOL 		= "pool";
	public static final String TIMEOUT 		= "timeout";
	
	public static final String CONTEXT_FACTORY = "context-factory";
	public static final String RESOURCE_NAME = "resource-name";
	
	/**
	 * A missing type attribute gives null, which matches no type and so throws
	 * IllegalArgumentException like any other unknown value.
	 */
	public static JDBCConnector load(Element e)
	{
		JDBCConnector c = null;
		
		String type = e.getAttributeValue(TYPE);
		if (TYPE_DRIVER.equals(type)) c = new Driver(e);
		else if (TYPE_POOL.equals(type)) c = new Pool(e);
		else if (TYPE_JNDI.equals(type)) c = new JNDI(e);
		else throw new IllegalArgumentException("Unknown element type: " + type);

		return c;
	}
	
	/**
	 * Shared by all three subclasses; compareTo dereferences it on both sides, so it must be set
	 * before sorting.
	 */
	public String name;
	
	public abstract String getType();
	public abstract int getIntType();

	public abstract Connection getConnection(ICallback cb) throws SQLException;
	public abstract Element save();
	
	public abstract void extractParameters(ArgumentMap map);
	public abstract JDBCConnector substitute(ICallback cb);
	
	public abstract String getDescription();

	/**
	 * Null-safe equality used by every equals below: two nulls match, and a null never matches a
	 * non-null.
	 */
	protected static boolean equal(Object obj1, Object obj2)
	{
		if (obj1 == null) return (obj2 == null);
		else return obj1.equals(obj2);
	}
	
	/**
	 * Writes the attribute only when StringUtil.notEmpty accepts the value; a skipped attribute is
	 * read back as null by the constructors.
	 */
	protected static void setAttribute(Element e, String name, String value)
	{
		if (StringUtil.notEmpty(value)) e.setAttribute(name, value);
	}
	
	/**
	 * Orders by name alone, so connectors of different types with the same name compare as 0 here
	 * while equals still tells them apart.
	 */
	@Override
	public int compareTo(JDBCConnector other) { return name.compareTo(other.name); }

	/**
	 * Connects through java.sql.DriverManager using a driver class name, a URL, optional
	 * credentials and free-form properties.
	 */
	public static class Driver extends JDBCConnector
	{
		private Driver(Element e)
		{
			assert(getType().equals(e.getAttributeValue(TYPE)));
			
			name = e.getAttributeValue(NAME);
			driver = e.getAttributeValue(DRIVER);
			url = e.getAttributeValue(URL);
			user = e.getAttributeValue(USERNAME);
			pass = e.getAttributeValue(PASSWORD);
			
			// Property values are trimmed, so whitespace around the element text is dropped; a
			// repeated name keeps the last value read.
			for (Element p : e.getChildren(PROPERTY))
			{
				String key = p.getAttributeValue(NAME);
				properties.put(key, p.getText().trim());
			}
		}

		public Driver() { }

		/**
		 * Properties are compared as maps, so the order of the entries does not matter.
		 */
		public boolean equals(Object obj)
		{
			if (!(obj instanceof Driver)) return false;
			Driver conn = (Driver)obj;

			if (!equal(conn.name, name)) return false;
			if (!equal(conn.driver, driver)) return false;
			if (!equal(conn.url, url)) return false;
			if (!equal(conn.user, user)) return false;
			if (!equal(conn.pass, pass)) return false;
			if (!equal(conn.properties, properties)) return false;
			
			return true;
		}
		
		public String getDescription() { return url; }
		public String getType() { return TYPE_DRIVER; }
		public int getIntType() { return JDBCDataSource.TYPE_JDBC; }

		/**
		 * Resolves parameters in the driver, URL and credentials on each call and leaves the
		 * stored fields untouched; the properties are used as stored, without substitution.
		 */
		public Connection getConnection(ICallback cb) throws SQLException
		{
			String driverClass = ArgumentMap.substitute(driver, cb);
			// The class lookup runs before getDriver is asked about the URL; a null result stops
			// here with an SQLException naming the substituted class.
			Class<?> cls = ClassUtil.getClass(driverClass);
			if (cls == null) throw new SQLException("Can't load driver: " + driverClass);
			
			String actualURL = ArgumentMap.substitute(url, cb);
			// DriverManager.getDriver returns a registered driver that accepts the URL, or throws
			// SQLException when none does.
			java.sql.Driver dvr = DriverManager.getDriver(actualURL);

			Properties props = new Properties();
			if (StringUtil.notEmpty(user)) props.put("user", ArgumentMap.substitute(user, cb));
			if (StringUtil.notEmpty(pass)) props.put("password", ArgumentMap.substitute(pass, cb));
			// Added after user and password, so a stored property named user or password replaces
			// the substituted credential; for example, a user field plus a property user=admin
			// connects as admin.
			props.putAll(properties);
			
			return dvr.connect(actualURL, props);
		}

		/**
		 * Writes the attributes, then one property child per entry; the order of the entries
		 * follows the Properties table and is not fixed.
		 */
		public Element save()
		{
			Element ret		= new Element(ID);

			setAttribute(ret, TYPE, getType());
			setAttribute(ret, NAME, name);
			setAttribute(ret, DRIVER, driver);
			setAttribute(ret, URL, url);
			setAttribute(ret, USERNAME, user);
			setAttribute(ret, PASSWORD, pass);
			
			for (Object key : properties.keySet())
			{
				Element p = new Element(PROPERTY);
				p.setAttribute(NAME, (String)key);
				p.setText((String)properties.get(key));
				ret.addContent(p);
			}
			
			return ret;
		}

		/**
		 * Property values are not scanned, which matches getConnection and substitute, since
		 * neither resolves parameters in them.
		 */
		public void extractParameters(ArgumentMap map)
		{
			map.extractParameters(driver);
			map.extractParameters(url);
			map.extractParameters(user);
			map.extractParameters(pass);
		}

		public JDBCConnector substitute(ICallback cb)
		{
			Driver ret = new Driver();
			
			ret.driver = ArgumentMap.substitute(driver, cb);
			ret.url = ArgumentMap.substitute(url, cb);
			ret.user = ArgumentMap.substitute(user, cb);
			ret.pass = ArgumentMap.substitute(pass, cb);
			ret.properties.putAll(properties);

			return ret;
		}
		
		public String driver;
		public String url;
		public String user;
		public String pass;
		
		/**
		 * Created with the instance and final, so it is never null; the constructor and substitute
		 * only add entries to it.
		 */
		public final Properties properties = new Properties();
	}

	/**
	 * Gets connections from a connection pool whose definition is a Repository file, located by
	 * path after substitution.
	 */
	public static class Pool extends JDBCConnector
	{
		private Pool(Element e)
		{
			assert(getType().equals(e.getAttributeValue(TYPE)));
			
			name = e.getAttributeValue(NAME);
			pool = e.getAttributeValue(POOL);

			// Long.parseLong throws NumberFormatException for a missing attribute as well as for
			// bad text, so either case leaves timeout at 0.
			try { timeout = Long.parseLong(e.getAttributeValue(TIMEOUT)); }
			catch (NumberFormatException e1) { }
		}
		
		public Pool() { }

		public boolean equals(Object obj)
		{
			if (!(obj instanceof Pool)) return false;
			Pool conn = (Pool)obj;

			if (!equal(conn.name, name)) return false;
			if (!equal(conn.pool, pool)) return false;
			if (conn.timeout != timeout) return false;
			
			return true;
		}
		
		public String getDescription() { return pool; }
		public String getType() { return TYPE_POOL; }
		public int getIntType() { return JDBCDataSource.TYPE_POOL; }

		/**
		 * Each call fetches the file from the Repository and passes it to
		 * ConnectionPoolDefinition.load before asking the pool for a connection; a missing file
		 * and an IOException both surface as SQLException.
		 */
		public Connection getConnection(ICallback cb) throws SQLException
		{
			Repository r = Elixir.get(Repository.class);
			FileObject poolFO = r.getFile(ArgumentMap.substitute(pool, cb));
			if (poolFO == null) throw new SQLException("Can't find pool: " + pool);
			
			try
			{
				ConnectionPool cp = ConnectionPoolDefinition.load(poolFO);
				return cp.getConnection();
			}
			catch (IOException ex)
			{
				SQLException sqlex = new SQLException("Can't load pool: " + pool);
				sqlex.initCause(ex);
				throw sqlex;
			}
		}

		public Element save()
		{
			Element ret		= new Element(ID);

			setAttribute(ret, TYPE, getType());
			setAttribute(ret, NAME, name);
			setAttribute(ret, POOL, pool);
			// Always written, because String.valueOf of a long is never empty; an unset timeout is
			// saved as "0".
			setAttribute(ret, TIMEOUT, String.valueOf(timeout));
			
			return ret;
		}

		public void extractParameters(ArgumentMap map)
		{
			map.extractParameters(pool);
		}

		/**
		 * Only the pool path can hold parameters; timeout is copied as it is.
		 */
		public JDBCConnector substitute(ICallback cb)
		{
			Pool ret = new Pool();
			
			ret.pool = ArgumentMap.substitute(pool, cb);
			ret.timeout = timeout;

			return ret;
		}
		
		/**
		 * Retrieve the pool definition and return an equivalent Driver JDBCConnector
		 */
		public Driver getPooledConnector(ICallback cb)
		{
			// Returns null instead of throwing when the file is missing or fails to load; only
			// driver, URL, user and password are taken from the pool, so the result carries no
			// extra properties.
			Repository r = Elixir.get(Repository.class);
			FileObject poolFO = r.getFile(ArgumentMap.substitute(pool, cb));
			if (poolFO == null) return null;
			
			try
			{
				ConnectionPool cp = ConnectionPoolDefinition.load(poolFO);

				Driver conn = new Driver();
				conn.driver = cp.getDriver();
				conn.url = cp.getURL();
				conn.user = cp.getUser();
				conn.pass = cp.getPassword();

				return conn;
			}
			catch (IOException ex) { return null; }
		}
		
		public String pool;
		public long timeout;
	}
	
	/**
	 * Looks up a javax.sql.DataSource by resource name in a JNDI context built from a factory
	 * class, a provider URL and credentials, plus extra environment properties.
	 */
	public static class JNDI extends JDBCConnector
	{
		private JNDI(Element e)
		{
			assert(getType().equals(e.getAttributeValue(TYPE)));
			
			name = e.getAttributeValue(NAME);
			contextFactory = e.getAttributeValue(CONTEXT_FACTORY);
			url = e.getAttributeValue(URL);
			user = e.getAttributeValue(USERNAME);
			pass = e.getAttributeValue(PASSWORD);
			resourceName = e.getAttributeValue(RESOURCE_NAME);
			
			List<Element> props = e.getChildren(PROPERTY);
			for (Element p : props)
			{
				String key = p.getAttributeValue(NAME);
				properties.put(key, p.getText().trim());
			}
		}

		public JNDI() { }

		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof JNDI)) return false;
			JNDI conn = (JNDI)obj;

			if (!equal(conn.name, name)) return false;
			if (!equal(conn.contextFactory, contextFactory)) return false;
			if (!equal(conn.url, url)) return false;
			if (!equal(conn.user, user)) return false;
			if (!equal(conn.pass, pass)) return false;
			if (!equal(conn.resourceName, resourceName)) return false;
			if (!equal(conn.properties, properties)) return false;
			
			return true;
		}

		@Override
		public String getDescription() { return url; }
		
		@Override
		public String getType() { return TYPE_JNDI; }
		
		@Override
		public int getIntType() { return JDBCDataSource.TYPE_JNDI; }

		@Override
		public Connection getConnection(ICallback cb) throws SQLException
		{
			Context jndiContext = null;
			Hashtable<Object, Object> ht = new Hashtable<Object, Object>();

			// Each standard environment entry is added only when its substituted value is
			// non-empty, so unset fields leave those keys out of the environment altogether.
			put(ht, Context.INITIAL_CONTEXT_FACTORY, ArgumentMap.substitute(contextFactory, cb));
			put(ht, Context.PROVIDER_URL, ArgumentMap.substitute(url, cb));
			put(ht, Context.SECURITY_PRINCIPAL, ArgumentMap.substitute(user, cb));
			put(ht, Context.SECURITY_CREDENTIALS, ArgumentMap.substitute(pass, cb));
			
			// Extra properties go in last and unsubstituted, so a property with a standard key
			// such as java.naming.provider.url overrides the matching field above.
			if (properties != null) ht.putAll(properties);
	
			String resName = ArgumentMap.substitute(resourceName, cb);
			try
			{
				jndiContext = new InitialContext(ht);

				DataSource ds = null;
				Object value = jndiContext.lookup(resName);
				
				if (value instanceof DataSource) ds = (DataSource)value;
				else throw new SQLException("Resource " + resName + " does not identify a DataSource");
				
				return ds.getConnection();
			}
			catch (Exception ex)
			{
				// Catches every exception, including the SQLException thrown just above for a
				// non-DataSource value, and rethrows it as the cause of an SQLException naming the
				// resource.
				SQLException sqlex = new SQLException("Unable to get JNDI Connection to " + resName);
				sqlex.initCause(ex);
				throw sqlex;
			}
			finally
			{
				// The context is closed after the lookup whether or not it succeeded, and errors
				// from closing are ignored so they cannot replace the result or the original
				// error; the returned Connection stays open for the caller.
				try { if (jndiContext != null) jndiContext.close(); } catch (Exception e) { }
			}
		}

		@Override
		public Element save()
		{
			Element ret		= new Element(ID);

			setAttribute(ret, TYPE, getType());
			setAttribute(ret, NAME, name);
			setAttribute(ret, CONTEXT_FACTORY, contextFactory);
			setAttribute(ret, URL, url);
			setAttribute(ret, USERNAME, user);
			setAttribute(ret, PASSWORD, pass);
			setAttribute(ret, RESOURCE_NAME, resourceName);
			
			for (Object key : properties.keySet())
			{
				Element p = new Element(PROPERTY);
				p.setAttribute(NAME, (String)key);
				p.setText((String)properties.get(key));
				ret.addContent(p);
			}
			
			return ret;
		}

		@Override
		public void extractParameters(ArgumentMap map)
		{
			map.extractParameters(contextFactory);
			map.extractParameters(url);
			map.extractParameters(user);
			map.extractParameters(pass);
			map.extractParameters(resourceName);
		}

		@Override
		public JDBCConnector substitute(ICallback cb)
		{
			JNDI ret = new JNDI();
			
			ret.contextFactory = ArgumentMap.substitute(contextFactory, cb);
			ret.url = ArgumentMap.substitute(url, cb);
			ret.user = ArgumentMap.substitute(user, cb);
			ret.pass = ArgumentMap.substitute(pass, cb);
			ret.resourceName = ArgumentMap.substitute(resourceName, cb);
			ret.properties.putAll(properties);

			return ret;
		}
		
		/**
		 * Filters values for the JNDI environment Hashtable, which throws NullPointerException on
		 * a null value.
		 */
		private static void put(Hashtable<Object, Object> ht, String name, String value)
		{
			if (StringUtil.notEmpty(value)) ht.put(name, value);
		}

		public String contextFactory;
		public String url;
		public String user;
		public String pass;
		public String resourceName;
		
		/**
		 * Created with the instance and final, so the null check in getConnection always passes.
		 */
		public final Properties properties = new Properties();
	}
}
