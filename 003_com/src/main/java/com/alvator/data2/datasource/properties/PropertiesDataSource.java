/*
 * Offers a fixed list of named, typed, string-valued properties as a data source that pushes
 * exactly one record, with one column per property. The schema is built lazily from the list and
 * dropped whenever the list changes. pushTo substitutes context parameters into each value and
 * parses it as the property's type. getParameters collects the parameter references found in the
 * values.
 */
package com.alvator.data2.datasource.properties;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PropertiesDataSource extends FileBasedDataSource
{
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
    return "Properties";
  }

  /**
   * The schema is cached until addProperty or clearProperties sets it back to null.
   */
  public DataSchema getSchema()
  {
    if (m_Schema == null)
      buildSchema();

    return m_Schema;
  }

  public void setName(String name)
  {
    m_Name = name;
  }

  public void setDescription(String desc)
  {
    m_Description = desc;
  }

  public void addProperty(Property prop)
  {
    m_Properties.add(prop);
    m_Schema = null;
  }

  public void addProperty(String name, DataType type, String value)
  {
    addProperty(new Property(name, type, value));
  }

  public int getPropertyCount()
  {
    return m_Properties.size();
  }

  public Property getProperty(int idx)
  {
    return m_Properties.get(idx);
  }

  public void clearProperties()
  {
    m_Properties.clear();
    m_Schema = null;
  }

  /**
   * Each property value is scanned for parameter references, and the ArgumentMap gathers the
   * results.
   */
  public List<Parameter> getParameters()
  {
    ArgumentMap map = new ArgumentMap();

    Iterator<Property> it = m_Properties.iterator();
    while (it.hasNext())
    {
      Property prop = it.next();
      map.extractParameters(prop.value);
    }

    return map.getParameters();
  }

  /**
   * Calls startData, one processRecord and endData in that order; a DataException from parsing
   * propagates out of the method.
   */
  public void pushTo(PushContext cxt, DataListener dl) throws DataException
  {
    if (m_Schema == null)
      buildSchema();

    dl.startData(this);

    Object[] data = new Object[m_Schema.getColumnCount()];
    for (int i = 0; i < data.length; i++)
    {
      // Column i is property i because buildSchema adds the properties in list order.
      Property prop = m_Properties.get(i);
      data[i] = m_Schema.parse(prop.type, cxt.substitute(prop.value));
    }

    DataRecord rec = new DataRecord(m_Schema, data);
    dl.processRecord(rec);

    dl.endData(this);
  }

  protected void buildSchema()
  {
    SchemaBuilder sb = new SchemaBuilder(true);

    Iterator<Property> it = m_Properties.iterator();
    while (it.hasNext())
    {
      Property prop = it.next();
      sb.add(prop.name, prop.type, new DataAttributes());
    }

    m_Schema = sb.getSchema();
  }

  private String m_Name;
  private String m_Description;
  private DataSchema m_Schema;
  private List<Property> m_Properties = new ArrayList<Property>();

  /**
   * The fields are public and mutable, and changing them directly does not clear the cached
   * schema.
   */
  public static class Property
  {
    public Property(String name, DataType type, String value)
    {
      this.name = name;
      this.type = type;
      this.value = value;
    }

    public String name;
    public DataType type;
    public String value;
  }

} // class PropertiesDataSource
