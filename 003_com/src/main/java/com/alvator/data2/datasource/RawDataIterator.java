/*
 * Walks the records of a DataTable in index order for callers of the record-iterator interface.
 * The record count is read once at construction, and hasNext compares the index against that fixed
 * count.
 */
package com.alvator.data2.datasource;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataTable;
import com.alvator.data2.iterator.IDataRecordIterator;

public class RawDataIterator implements IDataRecordIterator
{
	public RawDataIterator(DataTable t)
	{
		m_DataTable = t;
		m_Count = m_DataTable.getRecordCount();
	}

	@Override
	public boolean hasNext()
	{
		return m_Index < m_Count;
	}

	@Override
	public DataRecord next() throws DataException
	{
		return m_DataTable.getRecord(m_Index++);
	}

	@Override
	public void close()
	{
		// NOP
	}

	private final DataTable m_DataTable;
	private final int m_Count;
	private int m_Index;
}
