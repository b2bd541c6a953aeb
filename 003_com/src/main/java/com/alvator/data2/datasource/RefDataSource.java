package com.alvator.data2.datasource;

import com.alvator.arch.Elixir;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.DataType;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Refers to an existing data source by name and pushes its data. When scoped,
 * the arguments are substituted and passed to the referenced data source in a
 * sub context.
 *
 * <pre>
 * &lt;datasource name="&lt;name>" description="&lt;description>" ref-name="&lt;datasource>" scoped="Yes|No">
 * 		&lt;argument key="&lt;var>" value="[$var]">
 * 	&lt;/datasource>
 * </pre>
 * 
 */

public final class RefDataSource extends FileBasedDataSource
{
	public RefDataSource()
	{
		// The manager comes from the Elixir registry. Name, target name and description start as
		// null.
		m_DataSourceManager = Elixir.get(DataSourceManager.class);
	}

	public RefDataSource(String name, DataSourceManager dsm, String dsname)
	{
		m_Name = name;
		m_DataSourceManager = dsm;
		m_DataSourceName = dsname;
	}

	public String getName()
	{
		return m_Name;
	}

	public String getDescription()
	{
		return m_Description;
	}

	public void setName(String name)
	{
		// setDirty is called only when changed reports a real difference.
		if (changed(m_Name, name))
		{
			m_Name = name;
			setDirty(true);
		}
	}

	public void setDescription(String desc)
	{
		if (changed(m_Description, desc))
		{
			m_Description = desc;
			setDirty(true);
		}
	}

	public String getType()
	{
		return "Ref";
	}

	public boolean isScoped()
	{
		return m_Scoped;
	}

	public void setScoped(boolean b)
	{
		if (m_Scoped != b)
		{
			m_Scoped = b;
			setDirty(true);
		}
	}

	public void setDataSourceName(String dsName)
	{
		if (changed(m_DataSourceName, dsName))
		{
			m_DataSourceName = dsName;
			// Clearing the cached source makes the next getSchema or pushTo resolve the new name.
			m_DataSource     = null;

			setDirty(true);
		}
	}

	public String getDataSourceName()
	{
		return m_DataSourceName;
	}

	public List<Parameter> getParameters()
	{
		// Parameters are cached. addArgument and removeAllArguments reset the cache so it is
		// rebuilt here.
		if (m_Parameters == null)
		{
			buildParameters();
		}

		return Collections.unmodifiableList(m_Parameters);
	}

	/**
	 * Only argument values are scanned for parameters, not the referenced source name.
	 */
	private void buildParameters()
	{
		ArgumentMap map = new ArgumentMap();
		Iterator<Argument> it = m_Arguments.iterator();

		while (it.hasNext())
		{
			Argument arg = it.next();
			
			map.extractParameters(arg.getValue());
		}

		m_Parameters = map.getParameters();
	}

	public void removeAllArguments()
	{
		m_Arguments.clear();
		m_Parameters = null;

		setDirty(true);
	}

	public void addArgument(String name, String value)
	{
		m_Arguments.add(new Argument(name, value));
		m_Parameters = null;

		setDirty(true);
	}

	public List<Argument> getArguments()
	{
		return Collections.unmodifiableList(m_Arguments);
	}

	public DataSchema getSchema()
	{
		try
		{
			// When nothing is resolved yet, resolution uses a new DefaultPushContext rather than a
			// caller's context. A push resolves a name holding a parameter again in its own context.
			if (m_DataSource == null)
			{
				resolve(new DefaultPushContext());
			}

			return m_DataSource.getSchema();
		}
		catch (Exception ex)
		{
			// Any failure is logged and answered with an empty schema instead of an exception.
			m_Log.error("Can't locate datasource schema for " + m_DataSourceName + " : " + ex);
			return new DataSchema(true, new String[]{}, new DataType[]{});
		}
	}

	public void pushTo(PushContext cxt, DataListener dl) throws DataException
	{
		PushContext pcxt = cxt;

		// A name holding a parameter is resolved in each push's context. Any other name is resolved
		// once and stays in use until setDataSourceName clears it.
		if (m_DataSource == null || (m_DataSourceName != null && m_DataSourceName.indexOf("${") >= 0))
		{
			resolve(cxt);
		}

		// When scoped, each argument value is substituted in the outer context and passed down in
		// a sub context. When unscoped, the arguments are unused and the caller's context goes
		// through unchanged.
		if (m_Scoped)
		{
			Map<String,String>      map = new HashMap<String,String>();
			Iterator<Argument> it  = m_Arguments.iterator();

			while (it.hasNext())
			{
				Argument arg = it.next();
				
				map.put(arg.getName(), pcxt.substitute(arg.getValue()));
			}

			pcxt = pcxt.subContext(map);
		}

		m_DataSource.pushTo(pcxt, dl);
	}

	protected void resolve(PushContext cxt) throws DataException
	{
		String name = cxt.substitute(m_DataSourceName);

		// An empty substituted name gives a NullDataSource instead of a manager lookup.
		if (StringUtil.isEmpty(name))
		{
			m_DataSource = new NullDataSource();
		}
		else
		{
			m_DataSource = m_DataSourceManager.getDataSource(m_DataSourceManager, name);
		}
	}

	protected final List<Argument>     m_Arguments = new ArrayList<Argument>();
	protected String                   m_DataSourceName;
	protected String                   m_Name;
	protected String                   m_Description;
	protected IDataSource              m_DataSource;
	protected boolean                  m_Scoped;
	protected List<Parameter>          m_Parameters;
	protected final DataSourceManager  m_DataSourceManager;
	
	private static final Logger m_Log = Logger.getLogger(RefDataSource.class);
}
