/*
 * Statement whose execute accepts the connection parameters and stream but writes nothing and
 * returns.
 */
package com.alvator.data2.sql;

import com.alvator.data2.DataException;

import java.io.OutputStream;
import java.util.Map;

public class GenerateStatement extends AbstractStatement
{
	@Override
	public void execute(Map<String, String> connParams, OutputStream os)
		throws DataException
	{
	}
}
