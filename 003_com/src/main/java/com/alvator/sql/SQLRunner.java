/*
 * Runs SQL scripts against a JDBC connection or an embedded Derby database directory, and reads
 * version numbers from such a database. Each static execute method builds a runner, feeds the
 * script to execute(BufferedReader), and calls dispose in a finally block. execute collects script
 * lines into a buffer and passes it to execBuffer at each "#name" marker and at end of input, so
 * each marked block runs as one statement. Only a runner built from a File owns its connection and
 * closes it in dispose.
 */
package com.alvator.sql;

import com.alvator.arch.VersionInfo;
import com.alvator.data2.ArgumentMap;
import com.alvator.util.FileUtil;
import com.alvator.util.StrBuffer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public final class SQLRunner
{
	public static void execute(
		Connection	dbConnection,
		InputStream	sqlStream,
		ArgumentMap.ICallback	callback
	)
		throws SQLException, IOException
	{
		SQLRunner	sr	= new SQLRunner(dbConnection,callback);
		try
		{
			// InputStreamReader without a charset decodes the script with the platform default
			// encoding.
			sr.execute(new BufferedReader(new InputStreamReader(sqlStream)));
		}
		finally
		{
			sr.dispose();
		}
	}
	
	public static void execute(File db, File sql, ArgumentMap.ICallback callback)
		throws SQLException, IOException
	{
		SQLRunner	sr	= new SQLRunner(db,callback);
		try
		{
			sr.execute(new BufferedReader(new FileReader(sql)));
		}
		finally
		{
			sr.dispose();
		}
	}

	/**
	 * fieldCount gives how many leading integer columns of the first result row form the version;
	 * only 2 and 3 are accepted. The connection is opened and closed here, and close errors are
	 * swallowed so they don't replace the result or the first exception.
	 */
	public static VersionInfo getVersion(File db, String sql, int fieldCount)
		throws SQLException
	{
		String		path	= db.getAbsolutePath();
		// On Windows backslashes become forward slashes, e.g. C:\data\db gives the URL
		// jdbc:derby:C:/data/db.
		if ('\\' == File.separatorChar)
		{
			path	= path.replace('\\','/');
		}
		
		String		url	= "jdbc:derby:"+path;
			
		m_Log.debug("url="+url);
			
		Connection	c	= null;
		Statement	s	= null;
			
		try
		{
			c		= DriverManager.getConnection(url);					
			s	= c.createStatement();
			ResultSet rs = s.executeQuery(sql);
				
			if (!rs.next())
				throw new SQLException("No version information found");
				
			if (fieldCount == 2)
			{
				return new VersionInfo(rs.getInt(1),rs.getInt(2));
			}
			else if (fieldCount == 3)
			{
				return new VersionInfo(rs.getInt(1),rs.getInt(2),rs.getInt(3));
			}
			else
			{
				throw new SQLException("The verson format is not supported.");
			}
		}
		finally
		{
			if (s != null)
			{
				try
				{
					s.close();
				}
				catch (SQLException ex)
				{
				}
			}
				
			if (c != null)
			{
				try
				{
					c.close();
				}
				catch (SQLException ex)
				{
				}
			}
		}		
	}

	/**
	 * The caller keeps ownership of this connection: m_DisposeConnection stays false, so dispose
	 * closes only the statement.
	 */
	private SQLRunner(Connection connection, ArgumentMap.ICallback callback)
		throws SQLException
	{
		m_Connection	= connection;
		m_Statement		= m_Connection.createStatement();
		m_Callback		= callback;
	}

	private SQLRunner(File db, ArgumentMap.ICallback callback)
		throws SQLException
	{
		m_DisposeConnection		= true;
		m_DB		= db;
		m_Callback	= callback;
		
		String		path	= m_DB.getAbsolutePath();
		if ('\\' == File.separatorChar)
		{
			path	= path.replace('\\','/');
		}
		
		String		url	= "jdbc:derby:"+path;
		
		// Derby's create=true attribute makes it create the database when the directory doesn't
		// exist yet.
		if (!m_DB.exists())
			url	= url+";create=true";
			
		m_Log.debug("url="+url);
		
		m_Connection = DriverManager.getConnection(url);
		
		m_Statement		= m_Connection.createStatement();
	}

	public void execute(BufferedReader br)
		throws SQLException, IOException
	{
		try
		{
			m_Buffer		= new StrBuffer();
			
			while (true)
			{
				String	line	= br.readLine();
				if (line == null)
				{
					break;
				}
				
				line	= line.trim();
				if (line.length() == 0)
					continue;
					
				// Lines starting with "##" are comments; a line with a single leading "#" ends the
				// current block and names the next one.
				if (line.startsWith("##"))
					continue;
					
				if (line.startsWith("#"))
				{
					execBuffer();
					// The name is set after the flush, so m_Name in an error message is the label
					// of the block that failed; a block before any marker has a null name.
					m_Name	= line.substring(1).trim();
				}
				else
				{
					if (m_Callback != null)
					{
						// With a callback, each line first goes through ArgumentMap.substitute,
						// which takes the callback, before it is buffered.
						m_Buffer.append(ArgumentMap.substitute(line,m_Callback));
					}
					else
					{
						m_Buffer.append(line);
					}
					m_Buffer.append('\n');
				}
			}   
				
			execBuffer();
		}
		finally
		{
			FileUtil.close(br);
		}
	}

	public void execBuffer()
		throws SQLException
	{
		if (m_Buffer.length() > 0)
		{
			try
			{			
				m_Statement.execute(m_Buffer.toString());
			}
			catch (SQLException ex)
			{
				if (m_DB != null)
				{
					m_Log.error("Can't execute sql ("+m_DB.getAbsolutePath()+'#'+m_Name+"): "+ex);
				}
				else
				{
					m_Log.error("Can't execute sql for this connection #"+m_Name+"): "+ex);
				}
				throw ex;
			}
			// The buffer is cleared only after success; a failing statement is logged and
			// rethrown, which ends the script run.
			m_Buffer.resetLength();
		}
	}

	public void dispose()
		throws SQLException
	{
		if (m_Statement != null)
			m_Statement.close();
		if (m_DisposeConnection)
			if (m_Connection != null)
				m_Connection.close();
	}

	private File		m_DB;

	private ArgumentMap.ICallback	m_Callback;

	private Connection	m_Connection;

	private Statement		m_Statement;

	private	String		m_Name;

	private	StrBuffer	m_Buffer;
	private boolean m_DisposeConnection;

	private static final Logger	m_Log	= Logger.getLogger(SQLRunner.class);
}
