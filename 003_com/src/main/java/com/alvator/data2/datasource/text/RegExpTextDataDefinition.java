package com.alvator.data2.datasource.text;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.PushContext;
import com.alvator.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Maps capture group n+1 of each matching line to column n, optionally only between start and stop
 * marker lines. Holds per-parse state, so startParsing must run before parseLine.
 */
public class RegExpTextDataDefinition extends TextDataDefinition
{
	/**
	 * constructor
	 */
	public RegExpTextDataDefinition()
	{}
	
	public RegExpTextDataDefinition(String pattern, String startPattern, String stopPattern)
	{
		m_PatternString = pattern;
		m_StartPatternString = startPattern;
		m_StopPatternString = stopPattern;
	}
	
	/** return a copy of the definition */
	@Override
	public TextDataDefinition cloneDefinition()
	{
		return new RegExpTextDataDefinition(m_PatternString, m_StartPatternString, m_StopPatternString);
	}
	
	/** compare objects */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof RegExpTextDataDefinition))
			return false;
		RegExpTextDataDefinition rhs = (RegExpTextDataDefinition) obj;
		return same(m_PatternString, rhs.m_PatternString)
			&& same(m_StartPatternString, rhs.m_StartPatternString)
			&& same(m_StopPatternString, rhs.m_StopPatternString);
	}
	
	private static boolean same(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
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
	 * Set the pattern
	 * @param pattern regular expression
	 */
	public void setPattern(String pattern)
	{
		m_PatternString = pattern;
	}
	
	/**
	 * Get the pattern
	 * @return pattern regular expression
	 */
	public String getPattern()
	{
		return m_PatternString;
	}

	/**
	 * Set the start pattern
	 * @param pattern regular expression
	 */
	public void setStartPattern(String pattern)
	{
		m_StartPatternString = pattern;
	}
	
	/**
	 * Get the start pattern
	 * @return pattern regular expression
	 */
	public String getStartPattern()
	{
		return m_StartPatternString;
	}
	
	/**
	 * Set the stop pattern
	 * @param pattern regular expression
	 */
	public void setStopPattern(String pattern)
	{
		m_StopPatternString = pattern;
	}
	
	/**
	 * Get the stop pattern
	 * @return pattern regular expression
	 */
	public String getStopPattern()
	{
		return m_StopPatternString;
	}
	
	/**
	 * Called at the beginning of parsing to perform any one-time setup
	 */
	@Override
	public void startParsing(PushContext cxt, TextDataSource src)
	{
		m_Pattern = compile(cxt, m_PatternString);
		m_StartPattern = compile(cxt, m_StartPatternString);
		m_StopPattern = compile(cxt, m_StopPatternString);
		// With a start pattern, lines are ignored until it matches. Without one, every line is
		// eligible from the first.
		m_Matching = m_StartPattern == null;	// if no start pattern, data is always matching
	}
	
	/** parse a line of text into the data record */
	@Override
	public boolean parseLine(String line, DataRecord rec) throws DataException
	{
		// The line that matches the start pattern is consumed and never parsed as data.
		if (!m_Matching && m_StartPattern != null)
		{
			Matcher matcher = m_StartPattern.matcher(line);
			if (matcher.find())
				m_Matching = true;
			return false;
		}
		// The stop line is also consumed. After it the start pattern is searched for again, so
		// several blocks can be read.
		if (m_Matching && m_StopPattern != null)
		{
			Matcher matcher = m_StopPattern.matcher(line);
			if (matcher.find())
			{
				m_Matching = false;
				return false;
			}
		}
		// find() matches anywhere in the line. Lines that don't match are skipped by returning
		// false.
		if (m_Pattern != null)
		{
			Matcher matcher = m_Pattern.matcher(line);
			if (matcher.find())
			{
				DataSchema schema = rec.getSchema();
				int colCount = schema.getColumnCount();
				for (int i = 0; i < colCount; i++)
				{
					// The schema must not have more columns than the pattern has groups, since
					// group() throws here outside the catch. A group that took no part in the
					// match yields null.
					String data = matcher.group(i + 1);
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
		}
		return false;
	}
	
	/**
	 * Called at the end of parsing to perform any cleanup
	 */
	@Override
	public void endParsing()
	{
		// Resetting the state lets the same instance be started again.
		m_Pattern = null;
		m_StartPattern = null;
		m_StopPattern = null;
		m_Matching = false;
	}

	/** try to infer the schema of this data file */
	@Override
	public DataSchema inferSchema(String header, String line, DataSchema previous)
	{
		// A fresh context with no parameters set is used for the substitution here.
		Pattern pattern = compile(new DefaultPushContext(), m_PatternString);
		int count = 0;
		if (pattern != null)
		{
			Matcher matcher = pattern.matcher("");
			// groupCount depends only on the pattern, so an empty input is enough. No pattern
			// gives an empty schema.
			count = matcher.groupCount();
		}
		String[] cols = new String[count];
		DataType[] types = new DataType[count];
		for (int i = 0; i < types.length; i++)
		{
			cols[i] = "Field" + (i+1);
			types[i] = DataType.STRING;
		}
		return new DataSchema(true, cols, types);
	}
	
	@Override
	public void extractParameters(ArgumentMap arguments)
	{
		arguments.extractParameters(m_PatternString);
		arguments.extractParameters(m_StartPatternString);
		arguments.extractParameters(m_StopPatternString);
	}
	
	private Pattern compile(PushContext cxt, String s)
	{
		// Null or empty means no pattern. Parameters are substituted before compiling, so the
		// substituted text must be a valid expression.
		if (StringUtil.notEmpty(s))
			return Pattern.compile(cxt.substitute(s));
		return null;
	}
	
	public static final String NAME = "Text-RegExp";
	
	private String m_PatternString;
	private Pattern m_Pattern;
	private String m_StartPatternString;
	private Pattern m_StartPattern;
	private String m_StopPatternString;
	private Pattern m_StopPattern;
	private boolean m_Matching;
	
	private static final Logger m_Log = Logger.getLogger(RegExpTextDataDefinition.class);
}
