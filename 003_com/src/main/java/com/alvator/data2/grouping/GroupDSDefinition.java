/*
 * Turns a ds:datasource element with a ds:group child into a GroupDataSource2, and writes such a
 * source back to the same XML shape. When reading, the source name comes from the datasource
 * element, the parent source from the group element, the extract string from its extract
 * attribute, and one GroupDefinition from each ds:item child in document order. When writing, the
 * group element gets the parent's name and one item per definition, in the same order.
 */
package com.alvator.data2.grouping;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

import java.util.Iterator;

public class GroupDSDefinition extends DataSourceDefinition
{
  public static final String EXTRACT = "extract";

  public GroupDSDefinition()
  {
  }

  public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException
  {
    // The namespace is compared by URI, so any prefix matches.
    if (!"datasource".equals(e.getName()) || !NS_DATASOURCE.equals(e.getNamespace()))
    {
      throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
    }

    String name = e.getAttributeValue("name");

    // getChild returns only the first ds:group child, so any further group children are ignored.
    Element group = e.getChild("group", NS_DATASOURCE);
    if (group == null)
    {
      throw new DataException("Can't load group element");
    }

    IDataSource parentDS = getParent(dsm, group);

    GroupDataSource2 src = new GroupDataSource2(name, parentDS);
    src.setExtract(group.getAttributeValue(GroupDSDefinition.EXTRACT));

    // Definitions are added in document order, and doGrouping later resolves and processes them in
    // that order.
    Iterator it = group.getChildren("item", NS_DATASOURCE).iterator();
    while (it.hasNext())
    {
      Element g = (Element)it.next();
      String gname = g.getAttributeValue("name");
      String sort = g.getAttributeValue("sort");
      // A missing group-on attribute gives null here, which makes the GroupDefinition constructor
      // throw IllegalArgumentException.
      String groupOn = g.getAttributeValue("group-on");
      String groupData = g.getAttributeValue("group-data");
      String derivedField = g.getAttributeValue("derived-field");

      GroupDefinition def = new GroupDefinition(gname, sort, groupOn, groupData, derivedField);
      src.group(def);
    }

    return src;
  }

  public Element setDataSource(IDataSource ds) throws DataException
  {
    if (!(ds instanceof GroupDataSource2))
    {
      throw new IllegalArgumentException("Not a GroupDataSource2");
    }

    GroupDataSource2 src = (GroupDataSource2)ds;

    Element datasource = defineDataSource(src);

    Element group = new Element("group", NS_DATASOURCE);
    // Only the parent's name is written, not the parent source itself.
    group.setAttribute("parent", src.getParent().getName());
    String extract = src.getExtract();
    if (extract != null)
    {
      group.setAttribute(GroupDSDefinition.EXTRACT, extract);
    }

    int count = src.getGroupCount();
    for (int i = 0; i < count; i++)
    {
      GroupDefinition def = src.getGroup(i);
      Element item = getItem(def);
      group.addContent(item);
    }

    datasource.addContent(group);

    return datasource;
  }

  protected Element getItem(GroupDefinition def)
  {
    Element item = new Element("item", NS_DATASOURCE);
    // attr writes a null value as an empty attribute, so after a round trip that field reads back
    // as "" instead of null.
    item.setAttribute("name", attr(def.getName()));
    item.setAttribute("sort", attr(def.getSortOrder()));
    item.setAttribute("group-on", attr(def.getGroupOn()));
    item.setAttribute("group-data", attr(def.getGroupData()));
    item.setAttribute("derived-field", attr(def.getDerivedFieldName()));

    return item;
  }

  protected String attr(String s)
  {
    if (s == null)
    {
      return "";
    }

    return s;
  }
}
