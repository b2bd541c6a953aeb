/*
 * Converts a PropertiesDataSource to and from its JDOM XML form. getDataSource reads the name,
 * description and security of a datasource element, then adds one property for each property child
 * of its properties element. setDataSource writes the same shape back, with each type stored by
 * its type name. getDataSource reads that name again through DataType.getInstance.
 */
package com.alvator.data2.datasource.properties;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

import java.util.Iterator;

public class PropertiesDefinition extends DataSourceDefinition
{
  /**
   * Accepts only a datasource element in NS_DATASOURCE, compared by URI. A missing properties
   * child is a DataException.
   */
  public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException
  {
    if ("datasource".equals(e.getName()) && (NS_DATASOURCE.equals(e.getNamespace())))
    {
      String name = e.getAttributeValue("name");

      Element properties = e.getChild("properties", NS_DATASOURCE);
      if (properties == null)
        throw new DataException("Can't load properties element");

      PropertiesDataSource src = new PropertiesDataSource();
      src.setName(name);
      src.setDescription(e.getAttributeValue("description"));
      src.setSecurity(loadSecurity(e));

      // Properties keep the document order of the property children, and that order becomes the
      // column order of the source.
      Iterator<Element> it = properties.getChildren("property", NS_DATASOURCE).iterator();
      while (it.hasNext())
      {
        Element prop = it.next();
        String propName = prop.getAttributeValue("name");
        String propType = prop.getAttributeValue("type");
        String propValue = prop.getAttributeValue("value");
        src.addProperty(propName, DataType.getInstance(propType), propValue);
      }

      return src;
    }

    // Any element that is not a datasource in this namespace is rejected with
    // IllegalArgumentException rather than DataException.
    throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
  }

  /**
   * Only PropertiesDataSource is accepted; any other source throws IllegalArgumentException.
   */
  public Element setDataSource(IDataSource ds) throws DataException
  {
    if (!(ds instanceof PropertiesDataSource))
      throw new IllegalArgumentException("Not a PropertiesDataSource : " + ds.getClass().getName());

    PropertiesDataSource src = (PropertiesDataSource)ds;

    Element datasource = defineDataSource(src);
    saveSecurity(src.getSecurity(), datasource);
    // The properties element is added after the security data, holding one property child per
    // property in index order.
    Element props = new Element("properties", NS_DATASOURCE);
    int count = src.getPropertyCount();
    for (int i = 0; i < count; i++)
    {
      PropertiesDataSource.Property p = src.getProperty(i);
      Element prop = new Element("property", NS_DATASOURCE);
      prop.setAttribute("name", p.name);
      prop.setAttribute("type", p.type.getTypeName());
      prop.setAttribute("value", p.value);
      props.addContent(prop);
    }

    datasource.addContent(props);

    return datasource;
  }

} // class PropertiesDefinition
