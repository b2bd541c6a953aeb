/*
 * Checks how the old XML source decodes a document written in ISO-8859-1. Without an XML
 * declaration the encoding set on the source decides; with a declaration and no encoding set, the
 * declaration decides. Either way "café" must come back intact.
 */
package com.alvator.data2.datasource.xmlold

import com.alvator.data2.{DataSchema, DataTable, DataType, DefaultPushContext}
import com.alvator.data2.output.OutputStoresTest._
import java.nio.file.Files
import org.junit.Test
import org.junit.Assert._

class XMLOldDataSourceTest {
  /** The name read from a Latin-1 document, without a declaration under the given encoding, and with one under the default. */
  def name(xml: String, encoding: String): AnyRef = {
    val in = tmp("old.xml")
    Files.write(in.toPath, xml.getBytes("ISO-8859-1"))
    val src = new XMLOldDataSource("Old", new DataSchema(true, Array("Name"), Array(DataType.STRING)))
    src.setURL(url(in))
    // A null encoding leaves the source's default in place, so the document's own declaration has
    // to supply the charset.
    if (encoding != null) src.setEncoding(encoding)
    src.setColumn(0, new XMLOldDataSource.Column("r", "name", false, "None"))
    DataTable.build(new DefaultPushContext(), src).getRecord(0).getData()(0)
  }

  @Test def theGivenEncodingReadsADocumentWithoutADeclaration() {
    assertEquals("café", name("<r><name>café</name></r>", "ISO-8859-1"))
    assertEquals("café", name("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><r><name>café</name></r>", null))
  }
}
