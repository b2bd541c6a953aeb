package com.alvator.data2.sql;

import com.alvator.data2.DataException;

import java.io.OutputStream;
import java.util.Map;

public class SQLProcessor
{
	/**
	 * Evaluate an SQL statement.
	 * @param sql the SQL statement
	 * @param params additional parameters
	 * @param os the output stream
	 * @throws com.alvator.data2.DataException
	 */
	public static void evaluate(String sql, Map<String,String> params,
		OutputStream os)
		throws DataException
	{
		try
		{
			AbstractStatement s = SQLParser.parse(sql);
			s.execute(params, os);
		}
		catch (Exception ex)
		{
			throw new DataException("Error processing sql: " + ex, ex);
		}
	}
}
