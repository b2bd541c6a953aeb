/*
 * Reads and writes the XML form of an XBaseDataSource. The datasource element, in the datasource
 * namespace, holds a schema child, security, and an xbase child whose url attribute gives the file
 * location. getDataSource requires both the schema and the xbase children. setDataSource writes
 * them back in the same structure.
 */
package com.alvator.data2.datasource.xbase;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

/** Description of an XBaseDataSource */
public class XBaseDefinition extends DataSourceDefinition {

// XBase element attributes
   public static final String URL = "url";
	
   /** Create an XBaseDataSource from XML */
   @Override
   public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException {
	   // The namespace is compared by URI, so any prefix matches.
	   if (! "datasource".equals(e.getName()) || !NS_DATASOURCE.equals(e.getNamespace()))
	      throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
   
      // The name is null when the attribute is absent; only the schema and xbase children are
      // required.
      String name = e.getAttributeValue("name");

	   Element schemaElement =  e.getChild("schema", NS_DATASOURCE);
	   if (schemaElement == null)
	      throw new DataException("Can't load schema");
	   DataSchema schema = loadSchema(schemaElement);
	
	   Element xbase = e.getChild("xbase", NS_DATASOURCE);
	   if (xbase == null)
	      throw new DataException("Can't load xbase element");
   
	   String url = xbase.getAttributeValue(URL);

	   // The schema goes to the constructor, while the URL and description go through setters,
	   // which mark the source dirty when their value differs.
	   XBaseDataSource src = new XBaseDataSource(name, schema);
	   src.setURL(url);
	   src.setDescription(e.getAttributeValue("description"));
	
	   src.setSecurity(loadSecurity(e));
	
	   return src;
   }

   /** Write a XBaseDataSource to XML */
   @Override
   public Element setDataSource(IDataSource ds) throws DataException {
	   if (! (ds instanceof XBaseDataSource))
	      throw new IllegalArgumentException("Not an XBaseDataSource");
      XBaseDataSource src = (XBaseDataSource) ds;
	   // Children are added in a fixed order: schema, security, then the xbase element.
	   Element datasource = defineDataSource(src);

	   saveSchema(src.getSchema(), datasource);
	
	   saveSecurity(src.getSecurity(), datasource);
	   
      Element xbase = new Element("xbase", NS_DATASOURCE);
	   // The URL is written as stored, including any unsubstituted parameters, so getParameters
	   // finds the same parameters after reloading.
	   setAttribute(xbase, URL, src.getURL());
	   datasource.addContent(xbase);
	
	   return datasource;
   }

} /* End XBaseDefinition */
