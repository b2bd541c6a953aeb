/*
 * Turns a DOM document into a DataTable through an XMLDataSource that is configured once in the
 * constructor. The constructor gives each column a schema entry, an XPath and a merge. build then
 * serializes the DOM to XML text and hands it to the data source, so one builder can be reused
 * across documents.
 */
package com.alvator.wizard.datasource.xml;

import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataException;
import com.alvator.data2.DataTable;
import com.alvator.data2.DataType;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.datasource.xml.Merge;
import com.alvator.data2.datasource.xml.XMLDataSource;
import org.jaxen.JaxenException;
import org.jdom2.input.DOMBuilder;
import org.jdom2.output.XMLOutputter;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Document;

/**
 * Builds a DataTable from a DOM document using the given XPaths and merges.
 */
public class RecordBuilder2
{
  public RecordBuilder2(String rootXPath, String[] relativeXPaths, Merge[] merge)
    throws JaxenException
  {
    SchemaBuilder sb = new SchemaBuilder(true);
    // The loop stops one short of the array length, so the last XPath and merge entries get no
    // column; merge must be at least as long as relativeXPaths.
    for (int i = 0; i < relativeXPaths.length - 1; i++)
    {
      DataType type = DataType.STRING;
      // GROUP columns are typed LONG and every other merge STRING; for merges {SPACE, GROUP, new},
      // columns "0" and "1" become STRING and LONG.
      if (merge[i] == Merge.GROUP)
        type = DataType.LONG;
      // Columns are named by their index as text ("0", "1", ...), not by any field name.
      sb.add(String.valueOf(i), type, new DataAttributes());
    }

    m_DataSource.setSchema(sb.getSchema());
    m_DataSource.setRootXPath(rootXPath);
    for (int i = 0; i < relativeXPaths.length - 1; i++)
    {
      XMLDataSource.Column col = new XMLDataSource.Column(
        relativeXPaths[i], merge[i]);
      m_DataSource.setColumn(i, col);
    }
  }

  public DataTable build(Document doc)
    throws DataException, JaxenException, IOException
  {
    // The data source is fed XML text, so the DOM is converted to JDOM and written out to a string
    // first.
    DOMBuilder db = new DOMBuilder();
    org.jdom2.Document jdomDoc = db.build(doc);
    XMLOutputter xw = new XMLOutputter();
    StringWriter sw = new StringWriter();
    xw.output(jdomDoc, sw);
    m_DataSource.setXML(sw.toString());
    // The table is built from the XML text set just above together with the schema and columns
    // from the constructor.
    return DataTable.build(m_DataSource);
  }

  private XMLDataSource m_DataSource = new XMLDataSource();

}
