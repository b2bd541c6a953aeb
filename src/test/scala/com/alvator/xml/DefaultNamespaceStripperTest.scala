/*
 * Builds an HTML-mode XML data source over loosely written table markup and checks that two string
 * columns are read back through XPaths with no namespace prefix.
 */
package com.alvator.xml

import com.alvator.data2.{DataTable, DataType, DefaultPushContext}
import com.alvator.data2.datasource.xml.{Merge, XMLDataSchema, XMLDataSource}
import org.junit.Test
import org.junit.Assert._

class DefaultNamespaceStripperTest {
  /** TagSoup puts HTML elements in the XHTML namespace; the stripper lets plain XPaths find them. */
  @Test def anHTMLDataSourceReadsItsTableRowsThroughPlainXPaths() {
    val schema = new XMLDataSchema(2)
    schema.setRootXPath("/html/body/table/tr")
    // Column i gets the name c<i> and the XPath td[i+1], since XPath positions start at 1; each
    // column merges with SPACE.
    for ((c, i) <- schema.getColumn(0) :: schema.getColumn(1) :: Nil zipWithIndex) {
      c.name = "c" + i; c.`type` = DataType.STRING; c.xpath = s"td[${i + 1}]"; c.merge = Merge.SPACE
    }
    val ds = new XMLDataSource
    ds.setXMLSchema(schema)
    ds.setHTML(true)
    // The td and tr tags are never closed, so the two rows exist only after the HTML parser
    // completes the markup.
    ds.setXML("<html><body><table><tr><td>apple<td>3<tr><td>pear<td>7</table>")
    val t = DataTable.build(new DefaultPushContext(), ds)
    assertEquals(List("apple 3", "pear 7"), t.getRecords.map(r => r.getData(0) + " " + r.getData(1)).toList)
  }
}
