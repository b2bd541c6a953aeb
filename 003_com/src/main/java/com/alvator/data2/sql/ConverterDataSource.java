/*
 * Wraps a parent data source so that each record it pushes is re-shaped into a projected schema.
 * pushTo gives the parent an inner listener that copies chosen input positions into a new record
 * and forwards every event to the caller's listener. The column list must already carry each
 * column's source index before records flow.
 */
package com.alvator.data2.sql;

import com.alvator.arch.IAdaptable;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;

import java.util.List;

/**
 * Convert from the native datasource schema to the SQL query schema.
 */
public class ConverterDataSource implements IDataSource
{
	final DataSchema m_Schema;
	/**
	 * Entry i feeds output column i; its index is the parent record position to copy, so the list
	 * needs an entry for each schema column.
	 */
	final List<QueryStatement.Column> m_Columns;
	final IDataSource m_Parent;
	
	public ConverterDataSource(DataSchema schema, List<QueryStatement.Column> columns,
		IDataSource parent)
	{
		m_Schema = schema;
		m_Columns = columns;
		m_Parent = parent;
	}

	public <T> T getAdapter(Class<T> clazz)
	{
		if (clazz == IAdaptable.class)
			return clazz.cast(this);
		else if (clazz == IDataSource.class)
			return clazz.cast(this);
		return null;
	}

	public String getName()
	{
		return "Converter";
	}

	public String getDescription()
	{
		return null;
	}

	public List<Parameter> getParameters()
	{
		return m_Parent.getParameters();
	}

	public DataSchema getSchema()
	{
		return m_Schema;
	}

	public String getType()
	{
		return "Converter";
	}

	public void pushTo(PushContext cxt, DataListener dl)
		throws DataException
	{
		m_Parent.pushTo(cxt, new DL(dl));
	}

	private class DL implements DataListener2
	{
		private DataListener m_Next;
		
		public DL(DataListener next)
		{
			m_Next = next;
		}

		public <T> T getAdapter(Class<T> clazz)
		{
			if (clazz == IAdaptable.class)
				return clazz.cast(this);
			else if (clazz == IDataSource.class)
				return clazz.cast(ConverterDataSource.this);
			return null;
		}

		public void startData(IDataSource src) throws DataException
		{
			// Downstream sees this converter instead of the parent, so the projected schema is the
			// one reported.
			m_Next.startData(ConverterDataSource.this);
		}

		public void startGroup(DataGroup group) throws DataException
		{
			m_Next.startGroup(group);
		}

		public boolean processRecord(DataRecord record) throws DataException
		{
			Object[] input = record.getData();
			// Example: with schema (region, total) and columns whose indexes are 3 and 0, input
			// [a, b, c, d] becomes [d, a].
			Object[] output = new Object[m_Schema.getColumnCount()];
			for (int i=0; i<output.length; ++i)
			{
				output[i] = input[m_Columns.get(i).index];
			}
			DataRecord rec = new DataRecord(m_Schema, output);
			return m_Next.processRecord(rec);
		}

		public void endGroup(DataGroup group) throws DataException
		{
			m_Next.endGroup(group);
		}

		public void endData(IDataSource src) throws DataException
		{
			m_Next.endData(ConverterDataSource.this);
		}
	}
}
