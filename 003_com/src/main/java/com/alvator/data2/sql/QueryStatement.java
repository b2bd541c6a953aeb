/*
 * Runs a parsed SELECT against a named data source and streams the rows as XML. execute first
 * strips the datasource prefix from column names and resolves the source. It then stacks wrappers:
 * an equality filter for each parameter that names a native column, a converter when the projected
 * schema differs, and duplicate removal when DISTINCT is set. buildNewSchema also records each
 * column's source index, which the converter later reads, so it must run before any push.
 */
package com.alvator.data2.sql;

import com.alvator.arch.Elixir;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.DataType;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.IDataSource;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.datasource.filter.EqualsFilter;
import com.alvator.data2.datasource.filter.Filter;
import com.alvator.data2.datasource.filter.FilteredDataSource;
import com.alvator.data2.datasource.processor.remdup.DuplicateNode;
import com.alvator.data2.datasource.processor.remdup.RemoveDuplicatesProcessor;
import com.alvator.data2.output.XMLDataStore;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;
import com.alvator.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryStatement extends AbstractStatement
{
	/**
	 * One selected column; index is its position in the native schema and is set only by
	 * buildNewSchema.
	 */
	public static class Column
	{
		public String name;
		public String alias;
		public int index;
		
		public String toString()
		{
			if (alias == null)
				return name;
			else
				return name + " AS " + alias;
		}
	}
	
	public List<Column> columns = new ArrayList<Column>();
	public boolean distinct;
	
	@Override
	public void execute(Map<String, String> connParams, OutputStream os)
		throws DataException, IOException
	{
		preprocessColumns();

		// get the datasource
		DataSourceManager dsm = Elixir.get(DataSourceManager.class);
		IDataSource ds = dsm.getDataSource(dsm, datasource);
		// A missing source is reported as an XML error document on the stream rather than as an
		// exception.
		if (ds == null)
		{
			Element error = new Element("error");
			error.setText("DataSource \"" + datasource + "\" not found");
			XMLOutputter out = new XMLOutputter();
			out.output(new Document(error), os);
			return;
		}
	
		// check if we need filtering
		DataSchema schema = ds.getSchema();
		// Filters are built against the native schema, so they run before projection and can test
		// columns that are not selected.
		List<Filter> filters = getFilterCriteria(schema);
		if (filters.size() > 0)
		{
			FilteredDataSource fds = new FilteredDataSource("filter", ds);
			for (Filter f : filters)
			{
				fds.addFilter(f);
			}
			ds = fds;
		}
		
		// build the new schema
		DataSchema newSchema = buildNewSchema(schema);
		// A lone '*' returns the native schema itself, so no converter is added.
		if (!schema.equals(newSchema))
		{
			ds = new ConverterDataSource(newSchema, columns, ds);
		}
		if (distinct)
		{
			RemoveDuplicatesProcessor rd = new RemoveDuplicatesProcessor();
			rd.setProcessorNode(new DuplicateNode(false, new String[0]));
			rd.setParent(ds);
			ds = rd;
		}

		// push the datasource
		DefaultPushContext cxt = new DefaultPushContext();
		cxt.setParameters(params);
		Writer writer = new OutputStreamWriter(os, "UTF-8");
		XMLDataStore xmlds = new XMLDataStore(writer);

		String maxRows = connParams.get("max-rows");
		if (StringUtil.notEmpty(maxRows))
		{
			int value = Integer.parseInt(maxRows);
			// A max-rows of 0 is passed on as -1; any other number, including a negative one, goes
			// through unchanged, and non-numeric text throws NumberFormatException.
			if (value == 0)
				value = -1;
			xmlds.setMaxRows(value);
		}

		xmlds.setContext(cxt);
		ds.pushTo(cxt, xmlds);
	}
	
	/**
	 * Build a list of filter criteria.
	 * @param schema the data source schema
	 * @return a list of filter criteria
	 */
	protected List<Filter> getFilterCriteria(DataSchema schema)
	{
		List<Filter> ret = new ArrayList<Filter>();
		for (Map.Entry<String,String> entry : params.entrySet())
		{
			// Parameters whose keys are not native column names make no filter; they still reach
			// the push context through params.
			int idx = schema.getColumnIndex(entry.getKey());
			if (idx >= 0)
			{
				ret.add(new EqualsFilter(entry.getKey(), entry.getValue()));
			}
		}
		return ret;
	}
	
	/**
	 * Build a new schema based on the columns in this query.
	 * @param schema the old schema
	 * @return the new schema, derived from the column list
	 * @throws DataException
	 */
	protected DataSchema buildNewSchema(DataSchema schema)
		throws DataException
	{
		SchemaBuilder sb = new SchemaBuilder(true);
		for (Column column : columns)
		{
			if ("*".equals(column.name))
			{
				if (columns.size() == 1)
					return schema;
				throw new DataException("'*' cannot be mixed with " +
					"other column identifiers");
			}
			// Example: against native columns (id, region, total), 'total AS t' gets index 2 and
			// adds a column t with total's type.
			column.index = schema.getColumnIndex(column.name);
			if (column.index < 0)
				throw new DataException("column \"" + column.name +
					"\" not found");
			String name = (column.alias == null) ? column.name : column.alias;
			DataType type = schema.getColumnType(column.index);
			sb.add(name, type, new DataAttributes());
		}
		return sb.getSchema();
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		if (distinct)
			sb.append("DISTINCT ");
		int cols = columns.size();
		for (int i=0; i<cols; ++i)
		{
			sb.append(columns.get(i));
			if (i<cols-1)
				sb.append(", ");
		}
		sb.append(" FROM ");
		sb.append(datasource);
		int ps = params.size();
		if (ps > 0)
		{
			sb.append(" WHERE ");
			// Conditions follow the map's iteration order, so with two parameters the output might
			// read WHERE year=2020 AND region=west; values are not quoted.
			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext())
			{
				String key = it.next();
				sb.append(key);
				sb.append('=');
				sb.append(params.get(key));
				if (it.hasNext())
					sb.append(" AND ");
			}
		}
		return sb.toString();
	}

	private void preprocessColumns()
	{
		// Example: with datasource sales, column sales.region becomes region, while other names
		// are left unchanged.
		String prefix = datasource + ".";
		int prefixLen = prefix.length();
		for (Column col : columns)
		{
			if (col.name.startsWith(prefix))
			{
				col.name = col.name.substring(prefixLen);
			}
		}
	}
}
