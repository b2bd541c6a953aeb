/*
 * Converts between a ds:datasource XML element and an RndDataSource. getDataSource reads the name,
 * description, security and schema, then the random element's count and its column children.
 * setDataSource writes the same structure back. Column attributes are written from the type and
 * value fields, matching what getDataSource reads.
 */
package com.alvator.data2.datasource.rnd;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

import java.util.Iterator;

public class RndDefinition extends DataSourceDefinition {

  /**
   * Extra column children beyond the schema's column count are ignored. Missing ones leave null
   * slots, which setColumns accepts because it checks only the length, and setDataSource skips.
   */
  public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException {
    if (!"datasource".equals(e.getName()) || !NS_DATASOURCE.equals(e.getNamespace()))
      throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");

    String name = e.getAttributeValue("name");
    
    Element schemaElement = e.getChild("schema", NS_DATASOURCE);
    if (schemaElement == null)
      throw new DataException("Can't load schema");
    // The schema is loaded before the source is built, since setColumns checks the column count
    // against it.
    DataSchema schema = loadSchema(schemaElement);

    Element random = e.getChild("random", NS_DATASOURCE);
    if (random == null)
      throw new DataException("Can't load random element");

    RndDataSource src = new RndDataSource(schema);
    src.setName(name);
    src.setDescription(e.getAttributeValue("description"));
    src.setSecurity(loadSecurity(e));

    src.setCount(random.getAttributeValue("count"));

    // Sizing the array from the schema makes the length check in setColumns pass.
    RndDataSource.Column[] cols = new RndDataSource.Column[schema.getColumnCount()];
    Iterator it = random.getChildren("column", NS_DATASOURCE).iterator();
    for (int i=0; i<cols.length && it.hasNext(); i++) {
      Element col = (Element)it.next();
      String type = col.getAttributeValue("type");
      String value = col.getAttributeValue("value");
      cols[i] = new RndDataSource.Column(type, value);
    }
    src.setColumns(cols);

    return src;
  }

  public Element setDataSource(IDataSource ds) throws DataException {
    if (!(ds instanceof RndDataSource))
      throw new IllegalArgumentException("Not a RawDataSource");

    RndDataSource src = (RndDataSource)ds;
    
    Element datasource = defineDataSource(src);
    saveSchema(src.getSchema(), datasource);
    saveSecurity(src.getSecurity(), datasource);

    Element random = new Element("random", NS_DATASOURCE);
    // Missing values are written as empty attributes, so after a reload they come back as ""
    // rather than null.
    random.setAttribute("count", notNull(src.getCount()));
    RndDataSource.Column[] cols = src.getColumns();
    for (int i=0; i<cols.length; i++) {
      if (cols[i] == null) continue;
      Element col = new Element("column", NS_DATASOURCE);
      col.setAttribute("type", notNull(cols[i].type));
      col.setAttribute("value", notNull(cols[i].value));
      random.addContent(col);
    }

    datasource.addContent(random);

    return datasource;
  }
  
  private static String notNull(String s) {
    if (s==null) return "";
    return s;
  }
  
}
