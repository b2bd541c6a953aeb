/*
 * Converts between the XML form of a raw data source and a RawDataSource. getDataSource checks the
 * element, then reads its schema and data children and builds a source whose constructor parses
 * the records. setDataSource writes the element back with the schema, the security settings and
 * one record element per table row. buildRecord and generateRecord convert a single record, using
 * the schema to parse or format each field by its column type.
 */
package com.alvator.data2.datasource;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.DataTable;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import org.jdom2.Element;

import java.util.List;

import org.apache.log4j.Logger;

/**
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

public class RawDataDefinition extends DataSourceDefinition
{
	@Override
	public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException
	{
		// The namespace is compared by URI, so any prefix matches.
		if (!"datasource".equals(e.getName()) || (!NS_DATASOURCE.equals(e.getNamespace())))
		{
			throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
		}
		String name = e.getAttributeValue("name");

		Element schemaElement = e.getChild("schema", NS_DATASOURCE);

		// A missing schema child stops the load before the data child is examined.
		if (schemaElement == null)
		{
			throw new DataException("Can't load schema");
		}

		DataSchema schema = loadSchema(schemaElement);
		Element    data   = e.getChild("data", NS_DATASOURCE);

		if (data == null)
		{
			throw new DataException("Can't load data element");
		}

		// The records are parsed inside this constructor, so one unreadable record makes the whole
		// load fail with a DataException.
		RawDataSource src = new RawDataSource(schema, data);
		src.setName(name);
		src.setDescription(e.getAttributeValue("description"));
		src.setSecurity(loadSecurity(e));
		return src;
	}

	@Override
	@SuppressWarnings("deprecation")
	public Element setDataSource(IDataSource ds) throws DataException
	{
		if (!(ds instanceof RawDataSource)) throw new IllegalArgumentException("Not a RawDataSource");

		RawDataSource src       = (RawDataSource) ds;
		Element       datasource = defineDataSource(src);

		saveSchema(src.getSchema(), datasource);
		saveSecurity(src.getSecurity(), datasource);
		
		DataTable	  table = src.getTable();
		Element       data    = new Element("data", NS_DATASOURCE);

		// Rows are written flat, as record elements in table order, directly under the data
		// element.
		for (int i = 0, count = table.getRecordCount(); i < count; i++)
		{
			DataRecord rec = table.getRecord(i);
			
			data.addContent(generateRecord(rec));
		}

		datasource.addContent(data);
		return datasource;
	}
	
	@SuppressWarnings("deprecation")
	protected static DataRecord buildRecord(DataSchema schema, Element r)
	{
		try
		{
			// Fields are matched to columns by position. Extra fields are ignored, and too few
			// fields make get throw, which is caught below.
			List<Element> fields = r.getChildren("field", NS_DATASOURCE);
			Object[]	  array  = new Object[schema.getColumnCount()];
			
			for (int i = 0; i < array.length; i++)
			{
				String value = fields.get(i).getText();
				
				// Each field's text is parsed with the type of the column at the same index.
				array[i] = schema.parse(schema.getColumnType(i), value);
			}
			
			return new DataRecord(schema, array);
		}
		catch (Exception ex)
		{
			// Any failure, whether a missing field or a value that does not parse, is logged and
			// becomes null. The caller treats null as an unreadable record.
			m_Log.error("Error reading fields: " + ex, ex);
			
			return null;
		}
	}

	protected static Element generateRecord(DataRecord rec)
	{
		DataSchema schema = rec.getSchema();
		Element    record = new Element("record", NS_DATASOURCE);
		Object[]   array  = rec.getData();

		// Each array value is written as one field, formatted with the type of its column.
		for (int i = 0; i < array.length; i++)
		{
			DataType type  = schema.getColumnType(i);
			Element  field = new Element("field", NS_DATASOURCE);
			
			// This text is what buildRecord later parses with the same column type.
			field.setText(schema.format(type, array[i]));
			record.addContent(field);
		}

		return record;
	}

	private static final Logger m_Log = Logger.getLogger(RawDataDefinition.class);
}
