/*
 * Holds the settings of an XML data source: URL or inline XML, root XPath, per-column XPath and
 * merge mode, and read flags. It pushes records to a listener by choosing a streaming or a DOM
 * processor. Setters mark the source dirty only when the inherited changed check reports a
 * difference. The column array runs parallel to the DataSchema columns. XMLDataSchema serves as an
 * editable copy: getXMLSchema exports one, and setXMLSchema rebuilds both schema and columns from
 * it.
 */
package com.alvator.data2.datasource.xml;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.util.StringUtil;

import java.util.List;

public class XMLDataSource
extends FileBasedDataSource
  {
  public XMLDataSource()
    {
    // An empty name and a new empty DataSchema; setSchema sizes the column array from it.
    this("",new DataSchema());
    }

  public XMLDataSource(String name,DataSchema schema)
    {
    m_Name = name;
    setSchema(schema);
    }

  public String getName()
    {
    return m_Name;
    }

  public void setName(String name)
    {
    if (changed(m_Name,name))
      {
      m_Name = name;
      setDirty(true);
      }
    }

  public String getDescription()
    {
    return m_Description;
    }

  public void setDescription(String desc)
    {
    if (changed(m_Description,desc))
      {
      m_Description = desc;
      setDirty(true);
      }
    }

  public String getType()
    {
    return "XML";
    }

  public DataSchema getSchema()
    {
    return m_Schema;
    }

  public void setSchema(DataSchema schema)
    {
    if (changed(m_Schema,schema))
      {
      m_Schema = schema;
      // The new array holds only nulls, and getXMLSchema and getParameters dereference every
      // entry, so each column must be set with setColumn before those run.
      m_Columns = new Column[m_Schema.getColumnCount()];
      setDirty(true);
      }
    }
    
  public XMLDataSchema getXMLSchema()
    {
    XMLDataSchema ret = new XMLDataSchema(m_Schema);
    ret.setRootXPath(m_RootXPath);
    // Assumes the column array and the schema have the same length, as setSchema and setXMLSchema
    // both arrange.
    for (int i = 0;i < m_Columns.length;i++)
      {
      XMLDataSchema.Column col = ret.getColumn(i);
      col.xpath = m_Columns[i].m_XPath;
      col.merge = m_Columns[i].m_Merge;
      }
    return ret;
    }
    
  public void setXMLSchema(XMLDataSchema xmlSchema)
    {
    m_RootXPath = xmlSchema.getRootXPath();
    
    int count = xmlSchema.getColumnCount();
    String[] cols = new String[count];
    DataType[] types = new DataType[count];
    m_Columns = new Column[count];
    
    for (int i = 0;i < count;i++)
      {
      XMLDataSchema.Column col = xmlSchema.getColumn(i);
      cols[i] = col.name;
      types[i] = col.type;
      
      m_Columns[i] = new Column(col.xpath,col.merge);
      }
    
    // A DataSchema built from names and types alone lacks the date, time and timestamp formats, so
    // they are carried over from the old schema when there is one.
    DataSchema oldSchema = m_Schema;
    
    m_Schema = new DataSchema(true,cols,types);
    if (oldSchema != null)
      {
      m_Schema.setDateFormat(oldSchema.getDateFormat());
      m_Schema.setTimeFormat(oldSchema.getTimeFormat());
      m_Schema.setTimestampFormat(oldSchema.getTimestampFormat());
      }
    
    // Marked dirty unconditionally, with no change check.
    setDirty(true);
    }

  public void setURL(String url)
    {
    if (changed(m_URL,url))
      {
      m_URL = url;
      setDirty(true);
      }
    }

  public String getURL()
    {
    return m_URL;
    }

  public void setXML(String xml)
    {
    if (changed(m_XML,xml))
      {
      m_XML = xml;
      setDirty(true);
      }
    }

  public String getXML()
    {
    return m_XML;
    }

  public void setRootXPath(String rootXPath)
    {
    if (changed(m_RootXPath,rootXPath))
      {
      m_RootXPath = rootXPath;
      setDirty(true);
      }
    }

  public String getRootXPath()
    {
    return m_RootXPath;
    }

  public void setHTML(boolean b)
    {
    if (b != m_HTML)
      {
      m_HTML = b;
      setDirty(true);
      }
    }

  public boolean isHTML()
    {
    return m_HTML;
    }
    
  public boolean isEDIFACT()
    {
    return m_EDIFACT;
    }
  
  public void setEDIFACT(boolean b)
    {
    if (b != m_EDIFACT)
      {
      m_EDIFACT = b;
      setDirty(true);
      }
    }
    
  public void setHuge(boolean b)
    {
    if (b != m_Huge)
      {
      m_Huge = b;
      setDirty(true);
      }
    }

  public boolean isHuge()
    {
    return m_Huge;
    }
    
  /**
   * Precedence is Huge, then HTML, then EDIFACT; a source flagged both huge and HTML reports
   * "HugeXML".
   */
  public String getReadMode()
    {
    if (m_Huge) return "HugeXML";
    if (m_HTML) return "HTML";
    if (m_EDIFACT) return "EDIFACT";
    return "XML";
    }

  public void setColumn(int idx,Column col)
    {
    if (changed(m_Columns[idx],col))
      {
      m_Columns[idx] = col;
      setDirty(true);
      }
    }

  public int getColumnCount()
    {
    return m_Columns.length;
    }

  public Column getColumn(int idx)
    {
    return m_Columns[idx];
    }

  /**
   * Gathers parameters referenced in the inline XML, URL, root path and each column XPath into one
   * ArgumentMap.
   */
  public List<Parameter> getParameters()
    {
    ArgumentMap map = new ArgumentMap();
    map.extractParameters(m_XML);
    map.extractParameters(m_URL);
    map.extractParameters(m_RootXPath);
    for (int i = 0;i < m_Columns.length;i++)
      map.extractParameters(m_Columns[i].m_XPath);

    return map.getParameters();
    }
    
  public void pushTo(PushContext cxt,DataListener dl)
    throws DataException
    {
    String xml = cxt.substitute(m_XML);
    // Streaming is used only when the huge flag is set and the substituted inline XML is empty;
    // otherwise the DOM processor runs with that XML.
    if (m_Huge && StringUtil.isEmpty(xml))
      {
      HugeProcessor dom = new HugeProcessor(this,cxt,dl);
      dom.run();
      }
    else
      {
      DomProcessor dom = new DomProcessor(this,cxt,dl);
      dom.setXML(xml);
      dom.run();
      }
    }

  /**
   * Package-private so HugeProcessor can read it directly; defaults to the document root "/".
   */
  String m_RootXPath = "/";

  private String m_Name;
  private String m_Description;
  /**
   * Package-private, like m_Columns, for direct reads by HugeProcessor.
   */
  DataSchema m_Schema;
  Column[] m_Columns;
  private String m_URL;
  private String m_XML;
  private boolean m_HTML;
  private boolean m_EDIFACT;
  private boolean m_Huge;

  public static class Column
    {
    public Column(String relativeXPath,Merge merge)
      {
      m_XPath = relativeXPath;
      m_Merge = merge;
      }

    /**
     * The XPath is compared by equals and the merge by identity, which holds because Merge
     * instances are only the shared constants; a null m_XPath would throw here.
     */
    public boolean equals(Object obj)
      {
      if (!(obj instanceof Column)) return false;

      Column rhs = (Column)obj;
      return m_XPath.equals(rhs.m_XPath) &&
             m_Merge == rhs.m_Merge;
      }

    public String getXPath()
      {
      return m_XPath;
      }

    public Merge getMerge()
      {
      return m_Merge;
      }

    public void setXPath(String xpath)
      {
      m_XPath = xpath;
      }
    
    public void setMerge(Merge merge)
      {
      m_Merge = merge;
      }

    String m_XPath;
    Merge m_Merge;
    }
  }
