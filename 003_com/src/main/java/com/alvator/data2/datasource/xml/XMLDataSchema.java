/*
 * Editable column-by-column description of an XML source: each column carries a name, data type,
 * XPath and merge mode, plus one root XPath for the table. New columns start with an empty XPath
 * and SPACE merge. The second constructor copies names and types from a DataSchema. Columns are
 * returned as mutable objects, so callers edit them in place, as XMLDataSource.getXMLSchema does.
 */
package com.alvator.data2.datasource.xml;

import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;

public class XMLDataSchema
  {
  public XMLDataSchema(int cols)
    {
    m_Columns = new Column[cols];
    for (int i = 0;i < m_Columns.length;i++)
      {
      m_Columns[i] = new Column();
      m_Columns[i].name = "";
      m_Columns[i].type = DataType.UNKNOWN;
      m_Columns[i].xpath = "";
      m_Columns[i].merge = Merge.SPACE;
      }
    }

  public XMLDataSchema(DataSchema schema)
    {
    m_Columns = new Column[schema.getColumnCount()];
    for (int i = 0;i < m_Columns.length;i++)
      {
      m_Columns[i] = new Column();
      m_Columns[i].name = schema.getColumnName(i);
      m_Columns[i].type = schema.getColumnType(i);
      m_Columns[i].xpath = "";
      m_Columns[i].merge = Merge.SPACE;
      }
    }

  /**
   * Linear search where the first matching name wins and -1 means absent; name must not be null,
   * since equals is called on it.
   */
  public int getColumn(String name)
    {
    for (int i = 0;i < m_Columns.length;i++)
      {
      if (name.equals(m_Columns[i].name)) return i;
      }
    return -1;
    }

  public String getColumnName(int idx)
    {
    return m_Columns[idx].name;
    }

  public DataType getColumnType(int idx)
    {
    return m_Columns[idx].type;
    }

  public int getColumnCount()
    {
    return m_Columns.length;
    }

  public Column getColumn(int idx)
    {
    return m_Columns[idx];
    }

  public String getRootXPath()
    {
    return m_RootXPath;
    }

  public void setRootXPath(String rxp)
    {
    m_RootXPath = rxp;
    }

  /**
   * Null until setRootXPath is called.
   */
  private String m_RootXPath;
  private Column[] m_Columns;

  public static class Column
    {
    public String name;
    public DataType type;
    public String xpath;
    public Merge merge;
    }
  }
