package com.alvator.data2.datasource.text;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.util.StrBuffer;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Extends TextDataDefinition to handle a separated values text files
 */
public class SeparatedTextDataDefinition extends TextDataDefinition
{
	/**
	 * constructor
	 */
	public SeparatedTextDataDefinition()
	{
		
	}
	
	public SeparatedTextDataDefinition(char sep, char qualifier)
	{
		m_Separator = sep;
		m_Qualifier = qualifier;
	}

	/** return a copy of the definition */
	@Override
	public TextDataDefinition cloneDefinition()
	{
		return new SeparatedTextDataDefinition(m_Separator, m_Qualifier);
	}
	
	/** Read a line from the data stream */
	@Override
	public String readLine(BufferedReader br) throws IOException
	{
		// Unlike BufferedReader.readLine, a CR or LF inside qualifiers stays in the line, so one
		// quoted field can span lines. Qualifiers are kept for buildList to handle.
		StrBuffer sb = new StrBuffer();
		boolean withinQuotes = false;
		int ch = br.read();
		
		// treat CR/LF combination as one char
		// in case line mixes CRLF and CR and LF
		// if this is a LF and the previous was a CR, just skip the LF
		if (ch == '\n' && m_LastChar == '\r')
		{
			ch = br.read();
			m_LastChar = 0;
		}
		
		// check for end of stream
		if (ch == -1)
			return null;
		
		// keep consuming chars until CR, LF or EOF is reached
		while (true)
		{
			// at the end of the stream
			if (ch == -1)
			{
				m_LastChar = ch;
				return sb.toString();
			}
			
			if (!withinQuotes)
			{
				// CR or LF outside quotes ends the line
				if (ch == '\r' || ch == '\n')
				{							
					// The terminator is remembered so a following LF is dropped on the next call.
					// Two LFs in a row still give an empty line "".
					m_LastChar = ch;
					return sb.toString();
				}
				// A doubled qualifier toggles twice and leaves the state unchanged, which matches
				// the escape rule in buildList.
				if (ch == m_Qualifier)
					withinQuotes = true;
				sb.append((char)ch);
			}
			else
			{
				if (ch == m_Qualifier)
					withinQuotes = false;
				sb.append((char)ch);
			}
			
			ch = br.read();
		}
	}
	
	/** compare objects */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof SeparatedTextDataDefinition))
			return false;
		SeparatedTextDataDefinition rhs = (SeparatedTextDataDefinition) obj;
		return m_Separator == rhs.m_Separator && m_Qualifier == rhs.m_Qualifier; 
	}
	
	/** get the name */
	@Override
	public String getName()
	{
		return NAME;
	}
	
	/**
	 * Set the separator character
	 * @param[in] ch the separator character
	 */
	public void setSeparator(char ch)
	{
		m_Separator = ch;
	}
	
	/**
	 * Get the separator character
	 * @return the separator character
	 */
	public char getSeparator()
	{
		return m_Separator;
	}
	
	/**
	 * Set the qualifier character
	 * @param qualifier the qualifier character
	 */
	public void setQualifier(char qualifier)
	{
		m_Qualifier = qualifier;
	}
	
	/**
	 * Get the qualifier character
	 * @return the qualifier character
	 */
	public char getQualifier()
	{
		return m_Qualifier;
	}
	
	/** parse a line of text into the data record */
	@Override
	public boolean parseLine(String line, DataRecord rec) throws DataException
	{
		buildList(line);
		DataSchema schema = rec.getSchema();
		int colCount = schema.getColumnCount();
		// Short lines are padded with empty fields. Fields beyond the schema are ignored.
		while (m_List.size() < colCount)
			m_List.add("");
		for (int i = 0; i < colCount; i++)
		{
			String data = m_List.get(i);
			try
			{
				rec.setData(i, schema.parse(schema.getColumnType(i), data));
			}
			catch (Throwable t)
			{
				m_Log.warn("Unable to parse " + schema.getColumnName(i) + ": " + t);
				rec.setData(i, null);
			}
		}
		
		return true;
	}
	
	/** try to infer the schema of this data file */
	@Override
	public DataSchema inferSchema(String header, String line, DataSchema previous)
	{
		if (header != null)
		{
			// Header fields become the column names, and all types start as STRING.
			buildList(header);
			if (m_List.size() > 0)
			{
				String[] cols = new String[m_List.size()];
				m_List.toArray(cols);
				DataType[] types = new DataType[cols.length];
				for (int i = 0; i < types.length; i++)
					types[i] = DataType.STRING;
				return new DataSchema(true, cols, types);
			}
		}
		// Without a usable header, the first data line only sets the column count, named Field1,
		// Field2 and so on.
		if (line != null)
		{
			buildList(line);
			if (m_List.size() > 0)
			{
				String[] cols = new String[m_List.size()];
				DataType[] types = new DataType[cols.length];
				for (int i = 0; i < types.length; i++)
				{
					cols[i] = "Field" + (i+1);
					types[i] = DataType.STRING;
				}
				return new DataSchema(true, cols, types);
			}
		}
		// An empty header and an empty line leave the schema unchanged.
		return previous;
	}

	/** split a line into fields, storing them in m_List */
	protected void buildList(String line)
	{
		// m_List is reused instance state, so one instance must not split two lines at the same
		// time.
		m_List.clear();
		int pos = 0;
		int len = line.length();
		boolean inQuotes = false;
		StrBuffer sb = new StrBuffer();
		while (pos < len)
		{
			char ch = line.charAt(pos);
			if (inQuotes == false)
			{
				if (ch == m_Qualifier)
				{
					inQuotes = true;
				}
				else if (ch == m_Separator)
				{
					m_List.add(sb.toString());
					sb.resetLength();
				}
				else
				{
					sb.append(ch);
				}
				pos++;
			}
			else
			{
				if (ch == m_Qualifier)
				{
					char ch2;
					// Inside qualifiers, a doubled qualifier is one literal character. A single
					// one closes the quote, and the next character is read unquoted. With
					// qualifier " the line a,"b,c","x""y" gives a | b,c | x"y.
					if (++pos < len)
						ch2 = line.charAt(pos);
					else
						ch2 = 0;
					if (ch2 == m_Qualifier)
					{
						sb.append(ch2);
						pos++;
					}
					else
					{
						inQuotes = false;
					}
				}
				else
				{
					sb.append(ch);
					pos++;
				}
			}
		}
		// A trailing empty field is dropped: "a,b," gives [a, b], and an empty line gives an empty
		// list.
		if (sb.length() > 0)
		{
			m_List.add(sb.toString());
		}
	}

	/** Called at the end of parsing to perform any cleanup */
	@Override
	public void endParsing()
	{
		m_List.clear();
	}

// instance variables
	
	/** separator character */
	private char m_Separator = ',';
	
	/** qualifier character */
	private char m_Qualifier = 0;	// default to no qualifier
	
	/** the previous character */
	private int m_LastChar;
	
	/** list used by build list to return a list of strings */
	private List<String> m_List = new ArrayList<String>();	
	
// constants
	
	/** name */
	public static final String NAME = "Text-Separator";
	
	/** class logger */
	private static final Logger m_Log = Logger.getLogger(SeparatedTextDataDefinition.class);

}
