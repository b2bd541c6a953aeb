package com.alvator.data2.datasource.text;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.iterator.IDataRecordIterable;
import com.alvator.data2.iterator.IDataRecordIterator;
import com.alvator.util.FileUtil;
import com.alvator.util.URLLoader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;

/**
 * Represents a text data source
 */
public class TextDataSource extends FileBasedDataSource implements IDataRecordIterable
{
	/**
	 * constructor
	 */
	public TextDataSource()
	{
		// Defaults to a comma-separated definition with no qualifier and an empty schema.
		this("", new DataSchema(), new SeparatedTextDataDefinition());
	}
	
	/**
	 * Constructor
	 * @param name the name of the alias
	 * @param schema the schema of the source
	 * @param definition the text file definition object
	 */
	public TextDataSource(String name, DataSchema schema, TextDataDefinition definition)
	{
		m_Name = name;
		m_Schema = schema;
		m_TextDataDefinition = definition;
	}
	
	/** determine if `this' supports a given interface class  */
	@Override
	public <T> T getAdapter(Class<T> cls)
	{
		if (cls == IDataRecordIterable.class)
			return cls.cast(this);
		return super.getAdapter(cls);
	}
	
	/**
	 * Set the TextDataDefinition associated with this data source
	 * @param[in] def a TextDataDefinition
	 */
	public void setTextDataDefinition(TextDataDefinition def)
	{
		// Setters mark the source dirty only when the value actually changes.
		if (changed(m_TextDataDefinition, def))
		{
			m_TextDataDefinition = def;
			setDirty(true);
		}
	}
	
	/**
	 * Get the TextDataDefinition associated with this data source
	 * @return the TextDataDefinition
	 */
	public TextDataDefinition getTextDataDefinition()
	{
		return m_TextDataDefinition;
	}
	
	/** 
	 * Get the description of the data source
	 * @return the description of the data source
	 */
	@Override
	public String getDescription()
	{
		return m_Description;
	}
	
	/**
	 * Set the description
	 * @param[in] desc the description
	 */
	public void setDescription(String desc)
	{
		if (changed(m_Description, desc))
		{
			m_Description = desc;
			setDirty(true);
		}
	}

	/**
	 * Set the URL
	 * @param[in] url the URL
	 */
	public void setURL(String url)
	{
		if (changed(m_URL, url))
		{
			m_URL = url;
			setDirty(true);
		}
	}
	
	/**
	 * Get the URL
	 * @return the URL
	 */
	public String getURL()
	{
		return m_URL;
	}	
	
	/**
	 * Set the character encoding to apply when the file is read
	 * @param[in] encoding the file encoding name
	 */
	public void setEncoding(String encoding)
	{
		if (changed(m_Encoding, encoding))
		{
			m_Encoding = encoding;
			setDirty(true);
		}
	}
	
	/**
	 * Get the character encoding to apply when the file is read
	 * @return the file encoding name
	 */
	public String getEncoding()
	{
		return m_Encoding;
	}

	/** 
	 * Set the name of the data source
	 * @param[in] name the name of the data source
	 */
	public void setName(String name)
	{
		if (changed(m_Name, name))
		{
			m_Name = name;
			setDirty(true);
		}
	}
	
	/** 
	 * Get the name of the data source
	 * @return the name of the data source
	 */
	@Override
	public String getName()
	{
		return m_Name;
	}
	
	/**
         * Type of data source
         * @return the unique type id
         */
	@Override
	public String getType()
	{
		return "Text";
	}

	/**
	 * Get parameters needed by this source
	 * @return set of parameters 
	 */
	@Override
	public List<Parameter> getParameters()
	{
		ArgumentMap map = new ArgumentMap();
		map.extractParameters(m_URL);
		// Parameters can appear both in the URL and in the definition's own strings, such as its
		// regular expressions.
		m_TextDataDefinition.extractParameters(map);
		return map.getParameters();
	}
	
	/** 
	 * Set the schema
	 * @param[in] schema the schema
	 */
	public void setSchema(DataSchema schema)
	{
		if (changed(m_Schema, schema))
		{
			m_Schema = schema;
			setDirty(true);
		}
	}

	/** 
	 * Get the schema
	 * @return the schema
	 */
	@Override
	public DataSchema getSchema()
	{
		return m_Schema;
	}
	
	/**
	 * Set the number of lines to skip (before the header line if it exists)
	 * @param lines the number of lines to skip
	 */
	public void setSkipLines(int lines)
	{
		if (m_SkipLines != lines)
		{
			m_SkipLines = lines;
			setDirty(true);
		}
	}
	
	/**
	 * Get the number of lines to skip (before the header line if it exists)
	 * @return the number of lines to skip
	 */
	public int getSkipLines()
	{
		return m_SkipLines;
	}
	
	/**
	 * Set whether to use the first line as a header
	 * @param b true if the first line is the header - first line is always skipped
	 */
	public void setFirstLineHeader(boolean b)
	{
		if (m_FirstLineHeader != b)
		{
			m_FirstLineHeader = b;
			setDirty(true);
		}
	}
	
	/**
	 * Return whether the first line is a header
	 * @return true if the first line is the header - first line is always skipped
	 */
	public boolean isFirstLineHeader()
	{
		return m_FirstLineHeader;
	}
	
	// IDataRecordIterable
	
	/**
	 * Create an iterator for this data source
	 * @param[in] parameters optional run-time parameters
	 * @return an iterator object
	 * @exception DataException on failure
	 */
	@Override
	public IDataRecordIterator iterator(Map<String, String> parameters) throws DataException
	{
		return new TextDataIterator(this, parameters);
	}

	/**
	 * Push data to a DataListener
	 * @param[in] cxt the context the push is to take place in
	 * @param[in] dl the listener to push data to
	 */
	@Override
	public void pushTo(PushContext cxt, DataListener dl) throws DataException
	{
		m_Log.debug(getName() + ".pushTo - begin " + new Date());
		long start = System.currentTimeMillis();
		BufferedReader br = null;
		try
		{
			br = open(cxt);
			// Skip lines come before the header line, in the same order as TextDataIterator.
			for (int i = 0; i < m_SkipLines; i++)
			{
				m_TextDataDefinition.readLine(br);
			}
			if (m_FirstLineHeader)
			{
				m_TextDataDefinition.readLine(br);
			}
			// This uses the source's own definition, not a clone, so its per-parse state belongs
			// to this call until endParsing.
			m_TextDataDefinition.startParsing(cxt, this);
			dl.startData(this);
			try
			{
				while (true)
				{
					String line = m_TextDataDefinition.readLine(br);
					if (line == null)
						break;
					DataRecord record = new DataRecord(m_Schema);
					record.setData(new Object[m_Schema.getColumnCount()]);
					// Lines rejected by parseLine never reach the listener. A false from
					// processRecord stops reading early.
					if (m_TextDataDefinition.parseLine(line, record))
					{
						boolean res = dl.processRecord(record);
						if (!res)
							break;
					}
					cxt.throb();
				}
			}
			finally
			{
				// endData and endParsing run even when parsing or the listener throws.
				dl.endData(this);
				m_TextDataDefinition.endParsing();
			}
		}
		catch (IOException ex)
		{
			throw new DataException("TextDataSource pushTo: " + ex, ex);
		}
		finally
		{
			FileUtil.close(br);
		}
		long stop = System.currentTimeMillis();
		// Integer division, so 1999 ms is reported as 1 sec.
		m_Log.debug(getName() + ".pushTo - end - duration = " + (stop - start) / 1000 + " secs");
	}
	
	/** 
	 * try to infer the schema of the text file
	 * @return the schema
	 */
	public DataSchema inferSchema(PushContext cxt) throws DataException
	{
		BufferedReader br = null;
		String header = null;
		String line = null;
		try
		{
			br = open(cxt);
			for (int i = 0; i < m_SkipLines; i++)
			{
				String discard = m_TextDataDefinition.readLine(br);
				System.out.println(discard);
			}
			// Only the header has a byte order mark removed. With no header, a BOM stays on the
			// first data line.
			if (m_FirstLineHeader)
				header = stripBom(m_TextDataDefinition.readLine(br));
			line = m_TextDataDefinition.readLine(br);
			// line is null when nothing follows the skipped lines, and the definition must accept
			// that.
			return m_TextDataDefinition.inferSchema(header, line, m_Schema);
		}
		catch (IOException ex)
		{
			throw new DataException("Can't infer schema", ex);
		}
		finally
		{
			if (br != null)
				try
				{
					br.close();
				}
				catch (IOException ignore)
				{}
		}
	}
	
	/** opens the URL as a reader; the stream is closed when it can't be wrapped */
	private BufferedReader open(PushContext cxt) throws IOException
	{
		InputStream is = URLLoader.getInputStream(cxt.substitute(m_URL));
		try
		{
			// gzip data is decompressed transparently, and plain data is passed through.
			return new BufferedReader(new InputStreamReader(wrap(is), m_Encoding));
		}
		catch (IOException ex)
		{
			FileUtil.close(is);
			throw ex;
		}
	}

	/** wrap the stream, decompressing it if it starts with the gzip magic number */
	public static InputStream wrap(InputStream is) throws IOException
	{
		BufferedInputStream bis = new BufferedInputStream(is);
		// Only two bytes are peeked, which is within the mark limit, so reset rewinds to the
		// start.
		bis.mark(2);
		// The first byte is the low byte, matching the byte order of GZIP_MAGIC: bytes 1f 8b read
		// as 0x8b1f.
		int marker = readUShort(bis);
		bis.reset();
		if (marker == GZIPInputStream.GZIP_MAGIC)
			return new GZIPInputStream(bis);
		else
			return bis;
	}
	
	private static int readUShort(InputStream in)
	{
		try
		{
			int b = in.read();
			// At end of stream read() returns -1, so input shorter than two bytes gives a negative
			// value that never matches.
			return (b | (in.read() << 8));
		} 
		catch (IOException ex)
		{
			return -1;
		}
	}	
	
	private String stripBom(String s)
	{
		// The match is exact, so "utf-8" or "UTF8" skips the BOM check.
		if ("UTF-8".equals(m_Encoding))
			if (s != null && s.length() > 0 && s.charAt(0) == '\ufeff')
				return s.substring(1);
		return s;
	}

// instance variables

	// persistent
	
	/** the URL to read from */
	private String m_URL = "";
	
	/** the file encoding */
	private String m_Encoding = "UTF-8";
	
	/** the associated text data definition */
	private TextDataDefinition m_TextDataDefinition;

	private String m_Name;
	private String m_Description = "";
	private DataSchema m_Schema;
	private int m_SkipLines;
	private boolean m_FirstLineHeader;
	
	// logger
	private static final Logger m_Log = Logger.getLogger(TextDataSource.class);	
}
