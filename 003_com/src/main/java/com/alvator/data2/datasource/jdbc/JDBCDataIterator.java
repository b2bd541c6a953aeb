/*
 * Runs a JDBCDataSource's query through a JDBCProcessor and walks the returned ResultSet row by
 * row. The cursor always rests on the row that next will read, so hasNext simply reports whether
 * that row exists. Schema columns are matched to result columns by name once, after the first row
 * is reached. close releases the processor.
 */
package com.alvator.data2.datasource.jdbc;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.iterator.IDataRecordIterator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * An <code>IDataRecordIterator</code> for the JDBCDataSource.
 */
public class JDBCDataIterator implements IDataRecordIterator
{		
	public JDBCDataIterator(JDBCDataSource ds, Map<String, String> parameters) throws DataException
	{
		m_DataSource = ds;

		m_Schema = ds.getSchema();
		m_ColumnCount = m_Schema.getColumnCount();
		m_ColumnTypes = new int[m_ColumnCount];

		// Column type ids are cached once so that next does not query the schema on every row.
		for (int i = 0; i < m_ColumnCount; i++) m_ColumnTypes[i] = m_Schema.getColumnType(i).getTypeId();

		m_StringCache = new StringCache();
		DefaultPushContext cxt = new DefaultPushContext();
		cxt.setParameters(parameters);
		m_Processor = new JDBCProcessor(ds);
		m_Processor.connect(cxt);

		try
		{
			// A callable statement may return something other than a ResultSet; m_ResultSet then
			// stays null, m_HasNext stays false, and the iterator is empty.
			if (ds.isCallableStatement())
			{
				Object obj = m_Processor.executeCallableStatement(cxt);
				if (obj instanceof ResultSet) m_ResultSet = (ResultSet)obj;
			}
			else m_ResultSet = m_Processor.executeStatement(cxt);

			if (m_ResultSet != null)
			{
				// Moves onto the first row before the column lookup; on an empty result hasNext is
				// false from the start.
				advance();
				setupIndexes();
			}
		}
		catch (SQLException ex)
		{
			// Closes the processor connected above before rethrowing, because the caller receives
			// no iterator to close.
			m_Processor.close();
			throw new DataException("Error executing statement: " + ex, ex);
		}
	}

	// methods required by interface IDataRecordIterator

	/**
	 * Indicates if the iteration has more data records.
	 * @return true if the iteration has more elements
	 */
	public boolean hasNext()
	{
		return m_HasNext;
	}

	/**
	 * Reads the column values of the current row.
	 * @return always null
	 */
	public DataRecord next() throws DataException
	{
		if (!m_HasNext) throw new DataException("No more records");

		Object[] obj = new Object[m_ColumnCount];

		if (m_DataSource.isNullsToStrings())
		{
			for (int i = 0; i < m_ColumnCount; i++)
			{
				try
				{
					// A column missing from the result (index -1) stays null, and is then replaced
					// by "" if its type is STRING.
					if (m_ResultSetIndices[i] >= 0)
						obj[i] = JDBCDataSource.getDataFromIndex
							(m_ResultSet, m_ResultSetIndices[i], m_ColumnTypes[i], m_StringCache);
		
					if (obj[i] == null && m_ColumnTypes[i] == DataType.STRING_ID) obj[i] = "";
				}
				catch (Exception ex)
				{
					// A read error is logged for that column and leaves its slot null instead of
					// ending the iteration.
					m_Log.warn("Can't get data from result set index " + m_ResultSetIndices[i] + "(" + m_Schema.getColumnName(i) + ")", ex);
				}
			}
		}

		try
		{
			// Advances only after the current row has been read, which keeps the cursor on the row
			// the following call will read.
			advance();
		}
		catch (SQLException ex)
		{
			throw new DataException("Error reading next row: " + ex, ex);
		}

		return null;
	}

	/**
	 * Closes the iteration.
	 */
	public void close() throws DataException
	{
		m_DataSource = null;
		m_Processor.close();
		m_Processor = null;
		m_Schema = null;
		m_ResultSet = null;
		m_StringCache = null;
	}

	///////////////////////////////////
	//   Methods
	///////////////////////////////////

	private void advance() throws SQLException
	{
		m_HasNext = m_ResultSet.next();
	}

	private void setupIndexes()
	{
		m_ResultSetIndices = new int[m_ColumnCount];
		
		for (int i = 0; i < m_ColumnCount; i++)
		{
			try 
			{
				// findColumn matches by name; a schema column absent from the result is given -1,
				// which next skips.
				m_ResultSetIndices[i] = m_ResultSet.findColumn(m_Schema.getColumnName(i));
			}
			catch (SQLException ex)
			{
				m_Log.warn("Can't locate column \"" + m_Schema.getColumnName(i) + "\"");
				m_ResultSetIndices[i] = -1;
			}
		}		
	}

	private JDBCDataSource m_DataSource;
	private DataSchema m_Schema;
	private int m_ColumnCount;
	private int[] m_ColumnTypes;
	
	private StringCache m_StringCache;

	private JDBCProcessor m_Processor;
	private ResultSet m_ResultSet;
	private boolean m_HasNext;
	private int[] m_ResultSetIndices;

	private static final Logger m_Log = Logger.getLogger(JDBCDataIterator.class);
}
