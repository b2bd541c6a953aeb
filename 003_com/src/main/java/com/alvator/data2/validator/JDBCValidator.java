/*
 * Checks a JDBC data source only when its connector is a pool, treating the pool name as a
 * repository path. Other connectors produce no issues.
 */
package com.alvator.data2.validator;

import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.jdbc.JDBCConnector;
import com.alvator.data2.datasource.jdbc.JDBCDataSource;
import com.alvator.v2.repository.IValidator;
import com.alvator.v2.repository.FileObject;

public class JDBCValidator extends BasicDSValidator
{
	public void validate(FileObject fo,IDataSource ds,IValidator.IssueCollector collector)
	{
		JDBCDataSource jds = (JDBCDataSource)ds;
		JDBCConnector conn = jds.getConnector();
		if (conn instanceof JDBCConnector.Pool)
			validatePath(fo,((JDBCConnector.Pool)conn).pool,collector);
	}
}
