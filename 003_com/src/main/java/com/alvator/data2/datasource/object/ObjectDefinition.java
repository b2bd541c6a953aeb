/*
 * Reads and writes the XML form of an ObjectDataSource. getDataSource checks for a ds:datasource
 * element, requires schema and object children, and takes the script text from object/script.
 * setDataSource builds the reverse structure and adds an empty wizard element under object.
 */
package com.alvator.data2.datasource.object;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

public class ObjectDefinition extends DataSourceDefinition
{
	public ObjectDefinition() {}

	public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException
	{
		// Both the local name and the namespace must match; anything else is treated as a caller
		// error rather than a data error.
		if (!"datasource".equals(e.getName()) || (!NS_DATASOURCE.equals(e.getNamespace())))
		{
			throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
		}
		
		String name = e.getAttributeValue("name");
		
		DataSchema schema = null;

		Element schemaElement = e.getChild("schema", NS_DATASOURCE);
		if (schemaElement == null)
			throw new DataException("Can't load schema");
		schema = loadSchema(schemaElement);

		Element object = e.getChild("object", NS_DATASOURCE);
		if (object == null)
		{
			throw new DataException("Can't load object element");			
		}		
		// A missing description attribute or missing script child yields null here, since JDOM
		// returns null for both.
		ObjectDataSource src = new ObjectDataSource(name, schema);
		src.setDescription(e.getAttributeValue("description"));
		src.setJavaScript(object.getChildText("script", NS_DATASOURCE));		

		src.setSecurity(loadSecurity(e));
		
		return src;
	}
	
	public Element setDataSource(IDataSource ds) throws DataException
	{
		if (!(ds instanceof ObjectDataSource)) throw new IllegalArgumentException("Not an ObjectDataSource");

		ObjectDataSource src = (ObjectDataSource)ds;
		Element datasource = defineDataSource(src);

		DataSchema schema = src.getSchema();
		// A source without a schema is saved with an empty one, so the schema element is still
		// written.
		if (schema == null) schema = new DataSchema();
		saveSchema(schema, datasource);
		
		Element object = new Element("object", NS_DATASOURCE);
		saveSecurity(src.getSecurity(), datasource);
		Element script = new Element("script", NS_DATASOURCE);
		script.setText(src.getJavaScript());
		object.addContent(script);
		
		Element wizard = new Element("wizard", NS_DATASOURCE);
		object.addContent(wizard);
		
		datasource.addContent(object);
		
		return datasource;
	}	
}
