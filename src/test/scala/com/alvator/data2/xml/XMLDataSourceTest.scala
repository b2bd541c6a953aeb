/*
 * Writes a short-form XML data source holding one group of two records to a temp file, runs the
 * XMLDataSource command line to rewrite it in the long, prefixed form, and checks both the output
 * text and that reading the output back gives the same name and rows.
 */
package com.alvator.data2.xml

import com.alvator.data2.{DataTable, DefaultPushContext}
import com.alvator.data2.output.OutputStoresTest._
import java.nio.file.Files
import org.junit.Test
import org.junit.Assert._

class XMLDataSourceTest {
  @Test def theCommandLineCopiesShortFormXMLToTheLongForm() {
    val in = tmp("in.xml")
    Files.write(in.toPath, ("""<datasource xmlns="http://www.alvator.com/DataSource" name="Sales"><schema>""" +
      """<column name="Name" type="String"/><column name="Qty" type="Long"/></schema><data>""" +
      """<g level="1" name="fruit"><r><f>apple</f><f>3</f></r><r><f>pear</f><f>7</f></r></g></data></datasource>""").getBytes("UTF-8"))
    val out = tmp("out.xml")
    XMLDataSource.main(Array(in.getPath, out.getPath))
    assertTrue(text(out), text(out).contains("""<ds:group level="1" name="fruit"><ds:record><ds:field>apple</ds:field>"""))
    val t = DataTable.build(new DefaultPushContext(), new XMLDataSource(url(out)))
    assertEquals("Sales", t.getName)
    // Each record is shown as its first two fields joined by a space, so the order of the rows is
    // checked as well as their values.
    assertEquals(List("apple 3", "pear 7"), t.getRecords.map(r => r.getData(0) + " " + r.getData(1)).toList)
  }
}
