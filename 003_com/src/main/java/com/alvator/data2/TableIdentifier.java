/*
 * Value object naming a table by type, catalog, schema and table name, any of which may be null.
 * It maps to and from an "id" XML element whose attributes mirror the fields, and it writes null
 * fields as absent attributes. equals and hashCode compare all four fields, with null matching
 * only null.
 */
package com.alvator.data2;

import org.jdom2.Element;
import com.alvator.util.StrBuffer;
import com.alvator.util.StringUtil;

/**
 * Identifier for a table..
 */

public class TableIdentifier
{

  public String type;
  public String catalog;
  public String schema;
  public String table;

  public TableIdentifier()
  {
  }

  public TableIdentifier(TableIdentifier ti)
  {
    type = ti.type;
    catalog = ti.catalog;
    schema = ti.schema;
    table = ti.table;
  }

  /**
   * Absent attributes become null, so a round trip through toXML restores null fields as null.
   */
  public TableIdentifier(Element xml)
  {
    type = xml.getAttributeValue("type");
    catalog = xml.getAttributeValue("catalog");
    schema = xml.getAttributeValue("schema");
    table = xml.getAttributeValue("table");
  }

  public Element toXML()
  {
    Element id = new Element("id");
    if (type != null)
      id.setAttribute("type", type);
    if (catalog != null)
      id.setAttribute("catalog", catalog);
    if (schema != null)
      id.setAttribute("schema", schema);
    if (table != null)
      id.setAttribute("table", table);
    return id;
  }

  @Override
  public String toString()
  {
    // Null or empty catalog and schema are skipped along with their dots; with catalog null,
    // schema "dbo" and table "T" the result is "dbo.T[" followed by the hash code and "]".
    StrBuffer sb = new StrBuffer();
    if (StringUtil.notEmpty(catalog))
    {
      sb.append(catalog);
      sb.append(".");
    }
    if (StringUtil.notEmpty(schema))
    {
      sb.append(schema);
      sb.append(".");
    }
    sb.append(table);
    sb.append("[");
    sb.append(hashCode());
    sb.append("]");
    return sb.toString();
  }

  @Override
  public int hashCode()
  {
    // A null field adds 0 to the XOR, which keeps this consistent with the null-tolerant equals
    // below.
    return hash(type) ^ hash(catalog) ^ hash(schema) ^ hash(table);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof TableIdentifier))
      return false;
    TableIdentifier id = (TableIdentifier) obj;
    return equals(type, id.type) &&
        equals(catalog, id.catalog) &&
        equals(schema, id.schema) &&
        equals(table, id.table);
  }

  private boolean equals(String s1, String s2)
  {
    if (s1 == null)
      return s2 == null;
    return s1.equals(s2);
  }

  private int hash(String s)
  {
    if (s == null)
      return 0;
    return s.hashCode();
  }
}
