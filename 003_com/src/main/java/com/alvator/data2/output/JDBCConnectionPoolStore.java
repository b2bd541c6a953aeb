/*
 * Opens JDBC connections from a connection pool whose definition is loaded from a repository file
 * at the path given to setFileURL, and leaves the rest of the store behaviour to
 * BaseJDBCDataStore. The repository comes from Elixir.get, and a missing file or any IO or SQL
 * failure while opening is reported as a DataException.
 */
package com.alvator.data2.output;

import com.alvator.arch.Elixir;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.pool.ConnectionPool;
import com.alvator.data2.pool.ConnectionPoolDefinition;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class JDBCConnectionPoolStore extends BaseJDBCDataStore {
	private static final Logger m_Log = Logger.getLogger(JDBCConnectionPoolStore.class);

    public List<Parameter> getParameters() {
    	// No setting of this store is scanned, so the list holds only what an empty ArgumentMap
    	// yields.
    	ArgumentMap map = new ArgumentMap(); 
    	return map.getParameters();
    }

	public Logger getLog() {
		return m_Log;
	}

	protected Connection openConnection() throws DataException {
		Repository r=Elixir.get(Repository.class);
		FileObject poolFO=r.getFile(getFileURL());
		if (poolFO==null){
			throw new DataException("Pool file don't exits:"+getFileURL());
		}
		try{
		    // The pool definition is loaded again on each open; the connection is kept in the
		    // inherited m_Connection, and auto-commit is turned off only when the store is
		    // configured that way.
		    ConnectionPool cp = ConnectionPoolDefinition.load(poolFO);
		    m_Connection = cp.getConnection();
			if (!m_AutoCommit)
				m_Connection.setAutoCommit(false);
			return (m_Connection);
		} catch (IOException e) {
			throw new DataException("Connection Pool Store unable to open connection, IOException:"+e.getMessage(),e);
		} catch (SQLException e) {
			throw new DataException("Connection Pool Store unable to open connection, SQLException:"+e.getMessage(),e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> cls) {
    	if (cls == IDataSource.class)
    		return (T) new DSWrapper(this);
    	else
    		return null;
    }

	public String getFileURL(){
		return m_Path;
	}

	public void setFileURL(String path){
		m_Path=path;
	}

	private String m_Path;
}
