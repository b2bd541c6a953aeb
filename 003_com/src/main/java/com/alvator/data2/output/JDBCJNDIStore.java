/*
 * Obtains a JDBC connection by looking up a DataSource through JNDI, using context factory,
 * provider URL, user, password and resource name settings passed through the push context's
 * substitute. An InitialContext is built from the non-empty settings, used for one lookup and
 * closed again, and the connection from the DataSource goes back to the caller. Equality compares
 * context factory, URL and resource but not the credentials.
 */
package com.alvator.data2.output;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class JDBCJNDIStore extends BaseJDBCDataStore {
	public Logger m_Log = Logger.getLogger(JDBCJNDIStore.class);

    public Logger getLog() {
    	return m_Log;
    }

	public List<Parameter> getParameters() {
    	ArgumentMap map = new ArgumentMap(); 
    	map.extractParameters(m_URL);
    	map.extractParameters(m_User);
    	map.extractParameters(m_Password);
    	map.extractParameters(m_ContextFactory);
    	map.extractParameters(m_Resource);
    	return map.getParameters();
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

    public String getContextFactory() {
    	return m_ContextFactory;
    }

    public void setContextFactory(String cf) {
    	m_ContextFactory = cf;
    }

    public String getResource() {
    	return m_Resource;
    }

    public void setResource(String r) {
    	m_Resource = r;
    }

    public boolean equals(Object obj) {
    	if (!(obj instanceof JDBCJNDIStore))
    		return (false);
    	JDBCJNDIStore other = (JDBCJNDIStore) obj;
    	return (equal(m_ContextFactory, other.m_ContextFactory) &&
    			equal(m_URL,other.m_URL) &&
    			equal(m_Resource,other.m_Resource));
    }

    private static boolean equal(String s1, String s2) {
    	if (s1 == null)
    		return (s2 == null);
    	return (s1.equals(s2));
    }

    /**
     * Values that StringUtil.notEmpty rejects are left out of the JNDI environment instead of
     * being stored, and Hashtable would reject a null value anyway.
     */
    private static void put(Hashtable<Object, Object> ht, String name, String value) {
    	if (StringUtil.notEmpty(value))
    		ht.put(name,value);
    }

    protected Connection openConnection() throws DataException {
    	Context jndiContext = null;
		String  contextFactory = m_Context.substitute(m_ContextFactory);
		String  url = m_Context.substitute(m_URL);
		String  user = m_Context.substitute(m_User);
		String  pass = m_Context.substitute(m_Password);

	    Hashtable<Object,Object> ht = new Hashtable<Object, Object>();
	    put(ht, Context.INITIAL_CONTEXT_FACTORY, m_Context.substitute(contextFactory));
	    put(ht, Context.PROVIDER_URL, m_Context.substitute(url));
	    put(ht, Context.SECURITY_PRINCIPAL, m_Context.substitute(user));
	    put(ht, Context.SECURITY_CREDENTIALS, m_Context.substitute(pass));
	   
	    String resName = m_Context.substitute(m_Resource);
    	try {
	        jndiContext = new InitialContext(ht);
        	DataSource ds = null;
        	Object value = jndiContext.lookup(resName);
        	// A lookup that returns anything but a DataSource, null included, becomes an
        	// SQLException here and is then wrapped by the catch below like any other failure.
        	if  (!(value instanceof DataSource)) {
        		throw new SQLException("Resource "+resName+" does not identify a DataSource");
        	}
        	ds = (DataSource) value;
        	Connection conn = ds.getConnection();
        	if (!m_AutoCommit)
        		conn.setAutoCommit(false);
        	return conn;
    	} catch (Exception ex) {
    		// Every failure leaves as a DataException with the original message, whose cause is an
    		// SQLException naming the resource, whose own cause is the original exception.
    		SQLException sqlex = new SQLException("Unable to get JNDI Connection to "+resName);
    		sqlex.initCause(ex);
    		throw new DataException(ex.getMessage(), sqlex);
        } finally {
        	// The context is closed whether or not a connection was obtained, and errors from
        	// closing are ignored so they never hide the result or the original failure.
        	try {
        		if (jndiContext != null)
        			jndiContext.close();
        	} catch (Exception ex) {
        	}
        }
    }

    @SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> cls) {
    	// Only IDataSource is supported, through a new DSWrapper; any other class gets null.
    	if (cls == IDataSource.class)
    		return (T) new DSWrapper(this);
    	else
    		return null;
    }

    private String m_URL;
    private String m_User;
    private String m_Password;
    private String m_ContextFactory;
    private String m_Resource;
}
