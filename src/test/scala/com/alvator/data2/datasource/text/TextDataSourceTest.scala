/*
 * Tests the text source in two ways. A delimited definition loaded from datasource XML reads a
 * temp CSV, skipping its header row and typing id as Long. The comma-separated parser turns
 * doubled qualifiers inside a quoted field back into single quote characters.
 */
package com.alvator.data2.datasource.text

import java.io.{File, StringReader}
import java.nio.file.Files

import com.alvator.data2.{DataRecord, DataSchema, DataTable, DataType, DefaultPushContext}
import com.alvator.data2.datasource.DataSourceDefinition
import org.jdom2.input.SAXBuilder
import org.junit.Assert._
import org.junit.Test

class TextDataSourceTest {
  @Test def aDelimitedTextSourceLoadsFromItsDefinitionAndReadsItsFile() {
    val csv = new File(Files.createTempDirectory("text").toFile, "people.csv")
    Files.write(csv.toPath, "id,name\n1,Ann\n2,Bob\n".getBytes("UTF-8"))
    val ds = s"""<ds:datasource xmlns:ds="${com.alvator.data2.Data2Constants.NS_DATASOURCE.getURI}" type="Text" name="people">
      <ds:schema><ds:column name="id" type="Long"/><ds:column name="name" type="String"/></ds:schema>
      <ds:text url="${csv.toURI}" skip-first-row="Yes" encoding="UTF-8"><ds:delimited delimiter="," qualifier="none"/></ds:text>
      </ds:datasource>"""
    // Text is registered with the definition registry before load reads the type attribute; no
    // data source manager is passed.
    DataSourceDefinition.registerDefinition("Text", classOf[TextDefinition])
    val src = DataSourceDefinition.load(null, new SAXBuilder().build(new StringReader(ds)).getRootElement)
    val table = DataTable.build(new DefaultPushContext, src)
    assertEquals(2, table.getRecordCount)
    assertEquals(java.lang.Long.valueOf(2), table.getRecord(1).getData()(0))
    assertEquals("Bob", table.getRecord(1).getData()(1))
  }

  @Test def aQuotedFieldKeepsTheQualifiersEscapedAtItsEnds() {
    val rec = new DataRecord(new DataSchema(true, Array("id", "name"), Array(DataType.LONG, DataType.STRING)), new Array[AnyRef](2))
    // The field """Ann""" is quoted and each inner doubled quote stands for one quote, so the
    // stored name is "Ann" with its quotes kept.
    new SeparatedTextDataDefinition(',', '"').parseLine("1,\"\"\"Ann\"\"\"", rec)
    assertEquals("\"Ann\"", rec.getData()(1))
  }
}
