package com.alvator.data2.datasource.text;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;

import org.apache.log4j.Logger;

/**
 * Parses fixed width files
 */
public class FixedWidthTextDataDefinition extends TextDataDefinition
{
	/**
	 * constructor
	 */
	public FixedWidthTextDataDefinition()
	{
		// The default has no widths, so parseLine sets every column to null.
		m_Widths = new int[0];
	}
	
	public FixedWidthTextDataDefinition(int[] widths)
	{
		m_Widths = widths;
	}
	
	/** return a copy of the definition */
	@Override
	public TextDataDefinition cloneDefinition()
	{
		return new FixedWidthTextDataDefinition(m_Widths);
	}
	
	/** compare objects */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof FixedWidthTextDataDefinition))
			return false;
		FixedWidthTextDataDefinition rhs = (FixedWidthTextDataDefinition) obj;
		if (m_Widths.length != rhs.m_Widths.length)
			return false;
		for (int i = 0; i < m_Widths.length; i++)
			if (m_Widths[i] != rhs.m_Widths[i])
				return false;
		return true;
	}
	
	/**
	 * Get the name
	 * @return the name
	 */
	@Override
	public String getName()
	{
		return NAME;
	}
	
	/**
	 * get the widths
	 * @return the widths
	 */
	public int[] getWidths()
	{
		return m_Widths;
	}

	/**
	 * set the widths
	 * @param[in] widths the new widths
	 */
	public void setWidths(int widths[])
	{
		m_Widths = widths;
	}


	/** parse a line of text into the data record */
	@Override
	public boolean parseLine(String line, DataRecord rec) throws DataException
	{
		DataSchema schema = rec.getSchema();
		Object[] dataArray = rec.getData();
		// Only columns that have both a width and a data slot are filled. Extra widths are
		// ignored.
		int loop = Math.min(dataArray.length, m_Widths.length);
		int start = 0;
		int len = line.length();
		for (int i = 0; i < loop; i++)
		{
			// Widths are consecutive: {3,5} on "abcdefgh" gives "abc" and "defgh". On "abcd" it
			// gives "abc" and "d", and any later fields become "". Characters past the total width
			// are dropped.
			int end = Math.min(len, start + m_Widths[i]);
			// A negative width puts end before start, and substring then throws outside the catch.
			String data = line.substring(start, end);
			start = end;
			try
			{
				dataArray[i] = schema.parse(schema.getColumnType(i), data);
			}
			catch (Throwable t)
			{
				m_Log.warn("Unable to parse " + schema.getColumnName(i) + ": " + t);
				dataArray[i] = null;
			}
		}
		// Columns with no width are set to null rather than left holding old data.
		for (int i = loop; i < dataArray.length; i++)
			dataArray[i] = null;
		return true;
	}

	/** try to infer the schema of this data file */
	@Override
	public DataSchema inferSchema(String header, String line, DataSchema previous)
	{
		return previous;
	}
	
	public static final String NAME = "Text-FixedWidth";
	
	private int[] m_Widths;
	
	private static final Logger m_Log = Logger.getLogger(FixedWidthTextDataDefinition.class);
}
