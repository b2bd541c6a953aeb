/*
 * Runs the query of one JDBCDataSource. connect opens and configures a connection, then
 * executeStatement or executeCallableStatement builds a statement on it and applies fetch-size,
 * max-rows and timeout options. close releases everything again. The three fields carry state
 * between these calls, so connect must come first and close last, and an instance serves one
 * execution at a time because each call overwrites them.
 */
package com.alvator.data2.datasource.jdbc;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataType;
import com.alvator.data2.PushContext;
import com.alvator.util.StringUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds the connection, statement and result set used to run the query
 * of a single JDBC data source.
 */
class JDBCProcessor
{
	protected final JDBCDataSource m_Source;
	
	protected Connection m_Connection;
	protected Statement  m_Statement;
	protected ResultSet  m_ResultSet;
	
	public JDBCProcessor(JDBCDataSource src)
	{
		m_Source = src;
	}
	
	public Connection connect(PushContext cxt) throws DataException
	{
		JDBCConnector  conn = m_Source.getConnector();
				
		try
		{
			// The push context goes to the connector along with the connection request.
			m_Connection = conn.getConnection(cxt);

			try
			{
				DatabaseMetaData meta = m_Connection.getMetaData();
				int major = meta.getJDBCMajorVersion();
				int minor = meta.getJDBCMinorVersion();
				m_Log.debug ("JDBC Connection obtained. JDBC Version: " + major + "." + minor);
				// Drivers reporting JDBC below 2.0 are rejected; the inner catch rethrows that
				// DataException, and the outer catch then wraps it in the "Unable to get JDBC
				// connection" message.
				if (major < 2)
				{
					throw new DataException("JDBC >= 2.0 Required. Got " + major + "." + minor);
				}
			}
			catch (DataException e)
			{
				throw e;
			}
			catch (Throwable t)
			{
				m_Log.warn ("Your database driver doesn't provide JDBC version information.");
			}
			
			try
			{
		    	// Read-only and auto-commit failures are likewise logged and ignored, and the
		    	// connection is still returned.
		    	m_Connection.setReadOnly(m_Source.isReadOnly());
			}
			catch (Throwable t)
			{
				m_Log.warn("Your database driver doesn't support setReadOnly.");
			}
			
			try {
		    	m_Connection.setAutoCommit(m_Source.isAutoCommit());
			}
			catch (Throwable t)
			{
				m_Log.warn("Your database driver doesn't support setAutoCommit.");
			}
			
			return m_Connection;
		}
		catch (Exception ex)
		{
			// The connector description is substituted with the context so the message names the
			// resolved target, and the original exception is kept as the cause.
			String desc = ArgumentMap.substitute(conn.getDescription(), cxt);
			throw new DataException("Unable to get JDBC connection to " + desc, ex);
		}
	}
	
	public Object executeCallableStatement(PushContext cxt) throws SQLException
	{
		String name = m_Source.getName();
		m_Log.debug("Execute callable statement start, " + name);

		List<JDBCDataSource.InParameter> inParams = m_Source.getInParameters();
		
		// Placeholders in the SQL are substituted from the context before the call is prepared.
		m_Statement = m_Connection.prepareCall(cxt.substitute(m_Source.getSQL()));

		applyOptions(cxt);
		
	    CallableStatement cstmt = (CallableStatement)m_Statement;
		int outType = m_Source.getOutType();
		// With an out type of Types.NULL the call returns a result set and in-parameters start at
		// index 1. Otherwise index 1 is registered as the OUT value and in-parameters shift to 2;
		// for "{? = call f(?, ?)}" with two in-params they land at 2 and 3.
		if (outType == Types.NULL) {
			setInParameters(cxt, cstmt, inParams, 1);
			m_Log.debug("Execute callable statement query, " + name);
			Object obj = cstmt.executeQuery();
			m_Log.debug("End execute callable statement query, " + name);
			return obj;
		}
		else 
		{
			// NUMERIC and DECIMAL also need the scale from the source when the OUT parameter is
			// registered.
			if ((outType == Types.NUMERIC)
			||  (outType == Types.DECIMAL)) {
	    		cstmt.registerOutParameter(1, m_Source.getOutType(), m_Source.getOutTypeScale());
		    }
		    else {
		    	cstmt.registerOutParameter(1, m_Source.getOutType());
		    }
			setInParameters(cxt, cstmt, inParams, 2);
			m_Log.debug("Execute callable statement, " + name);
	    	cstmt.execute();
			m_Log.debug("Execute callable statement end, " + name);
		    return cstmt.getObject(1);
		}
	}

	public ResultSet executeStatement(PushContext cxt) throws SQLException
	{
		String name = m_Source.getName();
		m_Log.debug("Execute statement start, " + name);

		// The statement is forward-only and read-only, so the result set can be read once, front
		// to back.
		m_Statement = m_Connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		
		applyOptions(cxt);
		
		String SQL = cxt.substitute(m_Source.getSQL());
		m_Log.debug("Execute sql, " + SQL);
		// The result set is kept in a field so close can release it.
		m_ResultSet = m_Statement.executeQuery(SQL);
		return m_ResultSet;
	}
	
	/**
	 * Each resource is closed in its own try, so a failing result-set close still lets the
	 * statement and connection close; nulling the fields makes a second close a no-op.
	 */
	public void close()
	{
		try {
			if (m_ResultSet != null) m_ResultSet.close();
		} catch (SQLException ex) {}
		m_ResultSet = null;
		
		try {
			if (m_Statement != null) m_Statement.close();
		} catch (SQLException ex) {}
		m_Statement = null;
		
		try {
			if (m_Connection != null) m_Connection.close();
		} catch (SQLException ex) {
			m_Log.error("Unable to close connection, SQLException: " + ex.getMessage(), ex);
		}
		
		m_Connection = null;
	}
	
	private void applyOptions(PushContext cxt) throws SQLException
	{
		// Each option is substituted, skipped when empty and parsed as an int. A value that
		// substitutes to "500" becomes setMaxRows(500). A non-numeric value is only warned about,
		// while an SQLException from the setter propagates.
		String fs = cxt.substitute(m_Source.getFetchSize());
		if (StringUtil.notEmpty(fs)) {
			try {
				int fetchSize = Integer.parseInt(fs);
			    m_Statement.setFetchSize(fetchSize);
			}
			catch (NumberFormatException ex) {
				m_Log.warn("Can't parse fetch size: " + fs);
			}
		}
		
		String mr = cxt.substitute(m_Source.getMaxRows());
		if (StringUtil.notEmpty(mr)) {
			try {
				int maxRows = Integer.parseInt(mr);
			    m_Statement.setMaxRows(maxRows);
			}
			catch (NumberFormatException ex) {
				m_Log.warn("Can't parse max rows: " + mr);
			}
		}
		
		String t = cxt.substitute(m_Source.getTimeout());
		if (StringUtil.notEmpty(t)) {
			try {
				int timeout = Integer.parseInt(t);
			    m_Statement.setQueryTimeout(timeout);
			}
			catch (NumberFormatException ex) {
				m_Log.warn("Can't parse timeout: " + t);
			}
		}
	}
	
	private void setInParameters(PushContext cxt, CallableStatement cstmt, List<JDBCDataSource.InParameter> inParams, int start) throws SQLException
	{
	    // Indexes rise by one per parameter in list order; an unsupported type only logs a warning
	    // but still uses up its index, leaving that position unset.
	    int i = start;
	    for (Iterator<JDBCDataSource.InParameter> it = inParams.iterator(); it.hasNext(); ) {
			JDBCDataSource.InParameter in = it.next();
			String value = null;
			try {
				value = cxt.substitute(in.value);
				switch (in.type.getTypeId()) {
				case DataType.STRING_ID:
					cstmt.setString(i, value);
					break;
				case DataType.BOOLEAN_ID:
					// Boolean.valueOf yields true only for "true" in any case. Date, Time and
					// Timestamp need the JDBC escape formats, such as "2020-01-31", "13:45:00" and
					// "2020-01-31 13:45:00". Parse errors there, or in the number cases, throw
					// unchecked exceptions that the SQLException catch below does not log.
					cstmt.setBoolean(i, Boolean.valueOf(value).booleanValue());
					break;
				case DataType.DATE_ID:
					cstmt.setDate(i, java.sql.Date.valueOf(value));
					break;
				case DataType.DOUBLE_ID:
					cstmt.setDouble(i, Double.valueOf(value).doubleValue());
					break;
				case DataType.LONG_ID:
					cstmt.setLong(i, Long.parseLong(value));
					break;
				case DataType.TIME_ID:
					cstmt.setTime(i, java.sql.Time.valueOf(value));
					break;
				case DataType.TIMESTAMP_ID:
					cstmt.setTimestamp(i, java.sql.Timestamp.valueOf(value));
					break;
				default:
					m_Log.warn("DataType " + in.type.getTypeName() + " not supported as a JDBC in parameter");
				}
			}
			catch (SQLException ex) {
				// The failing type and substituted value are logged before the exception is
				// rethrown to the caller.
				m_Log.error("Error setting JDBC in parameter " + in.type.getTypeName() + " with " + value + " : " + ex);
				throw ex;
			}
			i++;
	    }
	}

	private static final Logger  m_Log = Logger.getLogger (JDBCProcessor.class);
}
