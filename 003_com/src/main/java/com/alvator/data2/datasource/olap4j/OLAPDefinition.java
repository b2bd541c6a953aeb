/*
 * Reads and writes an OLAPDataSource as a ds:datasource element: the connection settings are
 * attributes of its ds:olap4j child, the query is the text of that child's ds:mdx element, and the
 * schema and security go through the base class helpers. getDataSource reads exactly the
 * attributes and children that setDataSource writes, so a saved source loads back with the same
 * settings.
 */
package com.alvator.data2.datasource.olap4j;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

/**
 * &lt;ds:datasource type="OLAP4J"&gt; with &lt;ds:olap4j driver url user password&gt; holding a
 * &lt;ds:mdx&gt; query, and an optional schema.
 */
public class OLAPDefinition extends DataSourceDefinition
{
   /**
    * The same type string is returned by OLAPDataSource.getType.
    */
   public static String OLAPTYPE()
   {
      return "OLAP4J";
   }

   @Override
   public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException
   {
      // Any element other than ds:datasource in the data source namespace is a caller error and
      // throws IllegalArgumentException, while a missing olap4j child is a DataException.
      if (!"datasource".equals(e.getName()) || !NS_DATASOURCE.equals(e.getNamespace()))
         throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
      Element olap = e.getChild("olap4j", NS_DATASOURCE);
      if (olap == null)
         throw new DataException("Can't load olap4j element");
      OLAPDataSource src = new OLAPDataSource();
      src.setName(e.getAttributeValue("name"));
      src.setDescription(e.getAttributeValue("description"));
      Element schema = e.getChild("schema", NS_DATASOURCE);
      // Without a schema element the schema stays null, and the source then builds it from each
      // query.
      if (schema != null)
         src.setSchema(loadSchema(schema));
      // JDOM returns null for a missing attribute; a null or empty driver is skipped when
      // connecting.
      src.setDriver(olap.getAttributeValue("driver"));
      src.setURL(olap.getAttributeValue("url"));
      src.setUser(olap.getAttributeValue("user"));
      src.setPassword(olap.getAttributeValue("password"));
      src.setMDX(olap.getChildText("mdx", NS_DATASOURCE));
      src.setSecurity(loadSecurity(e));
      return src;
   }

   @Override
   public Element setDataSource(IDataSource ds) throws DataException
   {
      if (!(ds instanceof OLAPDataSource))
         throw new IllegalArgumentException("Not an OLAPDataSource");
      OLAPDataSource src = (OLAPDataSource)ds;
      Element datasource = defineDataSource(src);
      // The schema is written only when set, matching the optional read in getDataSource.
      if (src.getSchema() != null)
         saveSchema(src.getSchema(), datasource);
      Element olap = new Element("olap4j", NS_DATASOURCE);
      setAttribute(olap, "driver", src.getDriver());
      setAttribute(olap, "url", src.getURL());
      setAttribute(olap, "user", src.getUser());
      setAttribute(olap, "password", src.getPassword());
      // The query is saved as the text of its own element rather than as an attribute.
      Element mdx = new Element("mdx", NS_DATASOURCE);
      mdx.setText(src.getMDX());
      olap.addContent(mdx);
      datasource.addContent(olap);
      saveSecurity(src.getSecurity(), datasource);
      return datasource;
   }
}
