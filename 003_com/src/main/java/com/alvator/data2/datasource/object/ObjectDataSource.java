package com.alvator.data2.datasource.object;

import com.alvator.arch.Elixir;
import com.alvator.arch.TerminateException;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.js.JavaScriptEngine;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileUtil;
import com.alvator.v2.repository.Repository;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Scriptable;

/**
 * A data source whose records are produced by a script that must define pushTo(cxt,dl). The script
 * is run afresh on every push.
 */
public class ObjectDataSource extends FileBasedDataSource
{
	public ObjectDataSource() {}

/**
@param name The logical (display) name of the data source.
@param schema The schema defining the data records in this source.
*/

	public ObjectDataSource(String name, DataSchema schema)
	{
		this();
		setName(name);
		setSchema(schema);
	}

	public void setName(String name)
	{
		m_Name = name;
		setDirty(true);
	}

	public String getName()
	{
		return m_Name;
	}

	public String getDescription()
	{
		return m_Description;
	}

	public void setDescription(String desc)
	{
		m_Description = desc;
		setDirty(true);
	}

	public String getType()
	{
		return "Java";
	}

	public void setSchema(DataSchema schema)
	{
		m_Schema = schema;
		setDirty(true);
	}

	public DataSchema getSchema()
	{
		return m_Schema;
	}
	
	public DataRecord newRecordInstance()
	{
		// One slot per schema column, all null until the script fills them.
		Object [] obj = new Object[m_Schema.getColumnCount()];
		return new DataRecord(m_Schema, obj);
	}

/**
 * A missing or unreadable file is logged and returns null; nothing is thrown.
 */
public String getRepositoryFileContents(String filename)
{
	Repository r = Elixir.get(Repository.class);   
	FileObject fo = r.getFile(filename);
	if(fo != null)
	{
		try
		     	{
				return FileUtil.getString(fo);
		     	}
		     	catch(IOException ex)
		     	{
				m_Log.error("Exception reading repository file contents: "+filename + " : " + ex);
				return null;
		    	}
   	 }
	else
	{
		m_Log.error("Can't read repository file contents: "+filename);
		return null;
	}
}

   	 public DataRecord buildRecord(Scriptable json)
   	 {
		Object [] obj = new Object[m_Schema.getColumnCount()];

		if (json != null)
		{
			Scriptable prototype = json.getPrototype();
			// Columns are looked up by name. A value that cannot be narrowed to the column type
			// stays null, and only a warning is logged.
			for (int i = 0; i < obj.length; i++)
			{
				try
				{
					obj[i] = m_Schema.narrow(m_Schema.getColumnType(i), json.get(m_Schema.getColumnName(i), prototype));
				}
				catch (DataException ex)
				{
					m_Log.warn("Can't convert value into appropriate type: " + ex);
				}
			}
		}
		return new DataRecord(m_Schema, obj);
   	 }

 /**
Set the text of the JavaScript program that will retrieve this source's records.
     @param js Some JavaScript
 */

 	public void setJavaScript(String js)
	{
		m_JavaScript = js;
		setDirty(true);
	}

	/**
@return The text of the JavaScript program that generates this source's data elements
 */
	public String getJavaScript()
	{
		return m_JavaScript;
	}

	/**
	   Extract a list of parameters representing the symbols present in the underlying JavaScript.
	@return A list of parameters
	 */
	public List<Parameter> getParameters()
	{
		ArgumentMap map = new ArgumentMap();
		map.extractParameters(m_JavaScript);
		return map.getParameters();
	}

	/** 
	    @param cxt The push context data for the data source
	    @param dl The data sink
	    @throws DataException
	 */
	public void pushTo(PushContext cxt, DataListener dl) throws DataException
	{
		try
		{
			JavaScriptEngine engine = JavaScriptEngine.getInstance();
			// The scope is popped in finally, so functions defined by one push never leak into the
			// next, even after an error.
			engine.pushScope();
			try
			{
				// ${...} placeholders are substituted from the context before the script runs.
				// Schema is declared after the top-level code has run, so only code inside pushTo
				// can rely on it.
				engine.execute(getClass().getName(), cxt.substitute(m_JavaScript), JavaScriptEngine.getSystemCodeSource());
				engine.declareBean("Schema", m_Schema);
				// This source is passed as the script's this, giving it access to
				// newRecordInstance and buildRecord.
				engine.call("pushTo", this, new Object[] {cxt, dl});
			}
			catch (TerminateException ex)
			{
				// TerminateException passes through both levels unwrapped. Every other Throwable,
				// Errors included, becomes a DataException.
				throw ex;
			}
			catch (Throwable t)
			{
				Logger.getLogger(ObjectDataSource.class).error("JavaScript error: " + t, t);
				throw new DataException("Error in JavaScript:" + t +". Check all necessary jars are in /ext");
			}
			finally
			{
				engine.popScope();
			}
		}
		catch (TerminateException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new DataException("pushTo Exception", ex);
		}
	}

	private String m_Name;
	private String m_Description;
	private DataSchema m_Schema;
	protected String m_JavaScript;
	protected final ArgumentMap m_Arguments = new ArgumentMap();

	private static final Logger m_Log = Logger.getLogger(ObjectDataSource.class);
}
