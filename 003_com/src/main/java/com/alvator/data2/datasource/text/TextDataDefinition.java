package com.alvator.data2.datasource.text;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Base class describing how to read and parse text files
 */
public abstract class TextDataDefinition
{
	/**
	 * Get the name
	 * @return the name
	 */
	public abstract String getName();
	
	/** return a copy of the definition */
	public abstract TextDataDefinition cloneDefinition();

	/** Read a line from the data stream */
	public String readLine(BufferedReader br) throws IOException
	{
		// BufferedReader.readLine ends a line at LF, CR or CRLF and drops the terminator. It
		// returns null at end of stream. Callers also use this to discard skip and header lines
		// before startParsing, so an override that joins physical lines changes what counts as one
		// skipped line.
		return br.readLine();
	}
	
	/**
	 * Called at the beginning of parsing to perform any one-time setup
	 */
	public void startParsing(PushContext cxt, TextDataSource src)
	{}
	
	/** parse a line of text into the data record */
	public abstract boolean parseLine(String line, DataRecord rec) throws DataException;
	
	/**
	 * Called at the end of parsing to perform any cleanup
	 */
	public void endParsing()
	{}

	/**
	 * Try to infer the schema of this data file
	 * @param[in] header the data in the first line
	 * @param[in] record the data in the 2nd (not skipped) line
	 * @param[in] previous the original (possibly empty) schema object
	 * @return a schema object
	 * @exception DataException on failure
	 */
	public abstract DataSchema inferSchema(String header, String record, DataSchema previous) throws DataException;
	
	/**
	 * If the data source has parameters, extract them from whatever data is available.
	 * @param[in,out] arguments the map to store the parameters into
	 */
	public void extractParameters(ArgumentMap arguments)
	{}
}
