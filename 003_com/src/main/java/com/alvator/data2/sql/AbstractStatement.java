/*
 * Base for parsed statements: holds the datasource name and string parameters that subclasses read
 * when execute writes results to a stream.
 */
package com.alvator.data2.sql;

import com.alvator.data2.DataException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractStatement
{
	public String datasource;
	public final Map<String,String> params = new HashMap<String,String>();

	public abstract void execute(Map<String,String> connParams, OutputStream os)
		throws DataException, IOException;

}
