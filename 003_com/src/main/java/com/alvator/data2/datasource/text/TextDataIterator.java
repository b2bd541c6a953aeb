/*
 * Reads records from a text source one at a time, always holding the next parsed record ahead so
 * that hasNext is a simple null check. The constructor opens the substituted URL, decompresses it
 * if needed, skips configured lines, prepares the definition, and reads the first record. next
 * returns the held record and reads the one after, while close ends parsing and releases the
 * reader.
 */
package com.alvator.data2.datasource.text;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.iterator.IDataRecordIterator;
import com.alvator.util.FileUtil;
import com.alvator.util.URLLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * Enumerates data from a text data source
 */
public class TextDataIterator implements IDataRecordIterator
{	
	/**
	 * Constructor
	 * @param ds the TextDataSource associated with the enumeration
	 * @param parameters optional run-time parameters
	 * @exception DataException on error
	 */
	public TextDataIterator(TextDataSource ds, Map<String, String> parameters) throws DataException
	{
		m_DataSource = ds;
		
		m_Schema = m_DataSource.getSchema();
		m_ColumnCount = m_Schema.getColumnCount();

		DefaultPushContext cxt = new DefaultPushContext();
		cxt.setParameters(parameters);
		
		InputStream is = null;
		try
		{
			is = URLLoader.getInputStream(cxt.substitute(m_DataSource.getURL()));
			InputStream wrapper = TextDataSource.wrap(is);
			m_BufferedReader = new BufferedReader(new InputStreamReader(wrapper, m_DataSource.getEncoding()));
			// A cloned definition gives this iterator its own per-parse state, such as the regex
			// matching flag or the separated-text field list, apart from the data source's
			// definition.
			m_Definition = m_DataSource.getTextDataDefinition().cloneDefinition();
			// Skipped lines go through the definition's readLine, so a quoted field spanning line
			// breaks counts as one line; they are skipped before any header.
			for (int i = 0; i < m_DataSource.getSkipLines(); i++)
				m_Definition.readLine(m_BufferedReader);
			if (m_DataSource.isFirstLineHeader())
				m_Definition.readLine(m_BufferedReader);
			m_Definition.startParsing(cxt, m_DataSource);
		}
		catch (IOException ex)
		{		
			FileUtil.close(m_BufferedReader);
			FileUtil.close(is);
			throw new DataException("Can't open file: " + ex, ex);
		}

		try
		{
			// Reading the first record here lets hasNext answer at once; if that read fails, the
			// reader is closed before rethrowing.
			advance();
		}
		catch (DataException ex)
		{
			close();
			throw ex;
		}
	}
	
	/** Return true if the enumeration has more data left. */
	@Override
	public boolean hasNext()
	{
		return m_Next != null;
	}

	/** Return the current line as a DataRecord object */
	@Override
	public DataRecord next() throws DataException
	{
		if (m_Next == null)
			throw new DataException("No more records");
		// The record to return is saved before advance overwrites m_Next with the following one.
		DataRecord ret = m_Next;
		advance();
		return ret;
	}
	
	/**	Close the enumeration. */
	@Override
	public void close() throws DataException
	{
		m_Definition.endParsing();
		FileUtil.close(m_BufferedReader);
		m_DataSource = null;
		m_Definition = null;
		m_BufferedReader = null;
		m_Next = null;
	}
	
	/**
	 * Advance to the next record
	 */
	private void advance() throws DataException
	{
		try
		{
			String line = m_Definition.readLine(m_BufferedReader);
			if (line == null)
			{
				m_Next = null;
				return;
			}
			m_Next = new DataRecord(m_Schema);
			m_Next.setData(new Object[m_ColumnCount]);
			// A false result means the line yields no record, for example outside a start/stop
			// range, so the same empty record is offered to the next line.
			boolean ok = m_Definition.parseLine(line, m_Next);
			while (!ok)
			{
				line = m_Definition.readLine(m_BufferedReader);
				if (line == null)
				{
					m_Next = null;
					return;
				}
				ok = m_Definition.parseLine(line, m_Next);
			}
		}
		catch (IOException ex)
		{
			throw new DataException("Error reading file: " + ex, ex);
		}
	}
	
	private TextDataSource m_DataSource;
	private DataSchema m_Schema;
	private int m_ColumnCount;
	private TextDataDefinition m_Definition;
	private BufferedReader m_BufferedReader;
	private DataRecord m_Next;
}
