/*
 * Stands in as an IDataSource that holds only the schema given to its constructor. It reports no
 * name, description or parameters, adapts to no class, and pushes no data.
 */
package com.alvator.data2.output.jdbc;

import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;

import java.util.Collections;
import java.util.List;

public class ErrorSource implements IDataSource{
	public ErrorSource(DataSchema schema){
		m_Schema = schema;
	}

	@Override
	public String getDescription(){
		return null;
	}

	@Override
	public String getName(){
		return null;
	}

	@Override
	public List<Parameter> getParameters(){
		return Collections.<Parameter>emptyList();
	}

	@Override
	public DataSchema getSchema(){
		return m_Schema;
	}

	@Override
	public String getType(){
		return "ErrorSource";
	}

	/**
	 * Does nothing: the listener is never called, so no rows are pushed.
	 */
	@Override
	public void pushTo(PushContext cxt, DataListener dl)
			throws DataException{
	}

	@Override
	public <T> T getAdapter(Class<T> cls){
		return null;
	}

	private DataSchema m_Schema;
}
