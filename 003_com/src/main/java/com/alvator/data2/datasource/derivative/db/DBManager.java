/*
 * Wraps one JDBC connection to a Derby database stored under the application database directory,
 * together with a shared Statement for plain SQL text. The constructor opens the database,
 * creating it if needed, and then that statement. update, query and insert run SQL through the
 * shared statement, while prepare hands out new prepared statements on the same connection. commit
 * and rollback act only when auto-commit is off, and close or backup end the connection.
 */
package com.alvator.data2.datasource.derivative.db;

import com.alvator.arch.Elixir;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class DBManager
{
    public DBManager(String dbName) throws SQLException
    {
        this(dbName,true);
    }

    public DBManager(String dbName, boolean autoCommit) throws SQLException
    {
        m_AutoCommit = autoCommit;
        
        try {
            // The ;create=true attribute makes Derby create the database when it does not exist
            // yet.
            m_Connection = DriverManager.getConnection(getDBURL(dbName)+";create=true");
            m_Connection.setAutoCommit(m_AutoCommit);
            m_Statement = m_Connection.createStatement();        
        }
        catch (SQLException ex) {
            // On failure, whatever was already opened is closed before the exception is rethrown.
            if(m_Statement != null) {
                m_Statement.close();
            }
            if(m_Connection != null) {
                m_Connection.close();
            }
            throw ex;
        }
    }

    public PreparedStatement prepare(String sql) throws SQLException
    {
        return m_Connection.prepareStatement(sql);          
    }

    public PreparedStatement prepare(String sql, int flags) throws SQLException
    {
        return m_Connection.prepareStatement(sql,flags);          
    }

    public ResultSet query(String sql) throws SQLException
    {
        m_Log.debug("execute query: "+sql);

        return m_Statement.executeQuery(sql);          
    }

    public int update(String sql) throws SQLException
    {
        m_Log.debug("execute update: "+sql);
        return m_Statement.executeUpdate(sql);
    }

    /**
     * Returns the first generated key of the insert as a string, or null when the statement
     * generated none.
     */
    public String insert(String sql) throws SQLException
    {
        m_Log.debug("execute insert: "+sql);
        m_Statement.executeUpdate(sql,Statement.RETURN_GENERATED_KEYS);        

        String ret = null;
        ResultSet rs = m_Statement.getGeneratedKeys();
        if (rs.next()) {
            ret = rs.getString(1);
        }
        rs.close();

        return ret;
    }

    public void commit() throws SQLException
    {
        if (!m_AutoCommit) {
            m_Connection.commit();
        }
    }

    public void rollback() throws SQLException
    {
        if (!m_AutoCommit) {
            m_Connection.rollback();
        }
    }

    /**
     * The finally block closes the connection even if closing the statement throws.
     */
    public void close() throws SQLException
    {
        try {
            m_Statement.close();
        }
        finally {
            m_Connection.close();
        }
    }

    /**
     * Closes this manager afterwards in every case, so it cannot be used again after a backup.
     */
    public void backup(File dir) throws SQLException
    {
        String path = dir.getAbsolutePath().replace('\\','/');
        // A path with a drive letter gets a file URL prefix; for example, C:\db\bak becomes
        // file:/C:/db/bak.
        if (path.indexOf(':') > 0) {        
            path = "file:/"+path;
        }

        m_Log.debug("Backup path: "+path);

        try {
            // quotes in the path are doubled to keep the SQL literal intact
            update("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE('"+path.replace("'","''")+"')");
        }
        finally {
            close();
        }
    }

    public Connection getConnection()
    {
        return m_Connection;
    }

    /**
     * Builds the Derby URL from the database directory; for example, the name temp gives
     * jdbc:derby: followed by the absolute path of temp inside that directory, with backslashes
     * turned into slashes.
     */
    public static String getDBURL(String dbName)
    {
        File f = new File(Elixir.getDbDir(),dbName);
        String ret =  URL_PREFIX + f.getAbsolutePath();
        ret = ret.replace('\\','/');
        return ret;
    }

    public static final String URL_PREFIX = "jdbc:derby:";

    private boolean m_AutoCommit;
    private Connection m_Connection;
    private java.sql.Statement m_Statement;

    private static final Logger m_Log = Logger.getLogger(DBManager.class);
}
