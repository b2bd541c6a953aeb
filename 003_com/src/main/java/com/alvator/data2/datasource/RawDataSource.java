/*
 * Holds a data source's records in an in-memory DataTable and replays them to listeners or
 * iterators. The XML constructor fills the table by running a private Builder source through
 * DataTable.build. The Builder walks the data element, turning group elements into nested
 * startGroup and endGroup calls and record elements into records. pushTo and iterator both read
 * the current table, and setTable replaces that table and marks the source dirty.
 */
package com.alvator.data2.datasource;

import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataTable;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.iterator.IDataRecordIterable;
import com.alvator.data2.iterator.IDataRecordIterator;
import org.jdom2.Element;

import java.util.Iterator;
import java.util.Map;

/**
 * Data source holding its records in an in-memory DataTable.
 * 
 * <pre>
 * &lt;datasource type="rawdata" name="..." description="...">
 * &lt;schema>...&lt;/schema>
 * &lt;data>
 *   &lt;record>
 *     &lt;field>...&lt;/field>
 *     ...
 *   &lt;/record>
 * &lt;/data>
 * &lt;/datasource>
 * </pre>
 * 
 */

public class RawDataSource extends FileBasedDataSource implements IDataRecordIterable
{
	public RawDataSource()
	{
		// The default is an empty table with an empty name and schema and no records.
		m_Table = new DataTable("", new DataSchema(), new DataRecord[]{});
	}

	public RawDataSource(DataTable table)
	{
		m_Table = table;
	}

	public RawDataSource(DataSchema schema, Element data) throws DataException
	{
		// Load the table by pushing the XML records through a Builder source
		Builder b = new Builder(schema, data);
		
		// A record that cannot be read raises a DataException in the Builder, and that exception
		// propagates out of this constructor.
		m_Table = DataTable.build(b);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> cls)
	{
		// Expose this source as an IDataRecordIterable
		if (cls == IDataRecordIterable.class)
		{
			// The source already implements the interface, so the instance itself is returned.
			return (T)this;
		}
		
		return super.getAdapter(cls);
	}

	public String getName()
	{
		return m_Name;
	}

	public String getDescription()
	{
		return m_Description;
	}

	public String getType()
	{
		return "Data";
	}

	public DataSchema getSchema()
	{
		// The schema is taken from the table, so after setTable it reflects the new table.
		return m_Table.getSchema();
	}

	public void setName(String name)
	{
		m_Name = name;
	}

	public void setDescription(String desc)
	{
		m_Description = desc;
	}

	public void pushTo(PushContext cxt, DataListener dl) throws DataException
	{
		m_Table.pushTo(cxt, dl);
	}

	public DataTable getTable()
	{
		return m_Table;
	}

	public void setTable(DataTable table)
	{
		m_Table = table;
		
		setDirty(true);
	}
	
	/**
	 * Iterates over the records of the in-memory table.
	 */
	@Override
	public IDataRecordIterator iterator(Map<String,String> parameters)
	{
		// The parameters are not used. Each call returns a fresh iterator that starts at the first
		// record.
		return new RawDataIterator(m_Table);
	}

	/**
	 * A minimal source that exists only to feed the XML content into DataTable.build. Its name,
	 * description and type are all null.
	 */
	private static class Builder extends AbstractDataSource
	{
		public Builder(DataSchema schema, Element data)
		{
			m_Schema  = schema;
			m_Data    = data;
		}
		
		@Override
		public String getName()
		{
			return null;
		}

		@Override
		public String getDescription()
		{
			return null;
		}

		@Override
		public String getType()
		{
			return null;
		}

		@Override
		public DataSchema getSchema()
		{
			return m_Schema;
		}

		@Override
		public void pushTo(PushContext cxt, DataListener dl) throws DataException
		{
			dl.startData(this);
			processChildren(m_Data, dl);
			dl.endData(this);
		}

		@SuppressWarnings("deprecation")
		protected void processChildren(Element parent, DataListener dl) throws DataException
		{
			// Children are matched by local name alone, and any child that is neither a group nor
			// a record is skipped.
			Iterator<Element> it = parent.getChildren().iterator();
			
			while (it.hasNext())
			{
				Element e    = it.next();
				String  name = e.getName();

				if ("group".equals(name))
				{
					// The level attribute must be present and numeric; otherwise parseInt throws a
					// NumberFormatException, which is not a DataException.
					int       level     = Integer.parseInt(e.getAttributeValue("level"));
					String    groupName = e.getAttributeValue("name");
					DataGroup group     = new DataGroup(level, groupName);

					dl.startGroup(group);
					// Recursion lets groups nest to any depth, and each startGroup is matched by
					// an endGroup.
					processChildren(e, dl);
					dl.endGroup(group);
				}
				else if ("record".equals(name))
				{
					DataRecord record = RawDataDefinition.buildRecord(m_Schema, e);

					if (record != null)
					{
						// The return value is ignored, so every record is delivered even if the
						// listener asks to stop.
						dl.processRecord(record);
					}
					else
					{
						// The null was already logged by buildRecord; throwing here aborts the
						// whole load.
						throw new DataException("Can't read record");
					}
				}
			}
		}
		
		private final DataSchema m_Schema;
		private final Element m_Data;
	}
	
	private String	  m_Name;
	private String	  m_Description;
	private DataTable m_Table;
}
