package com.alvator.data2.datasource.xml

import com.alvator.data2.{DataSchema, DataTable, DataType, DefaultPushContext}
import com.alvator.data2.output.OutputStoresTest._
import java.nio.file.Files
import org.junit.Test
import org.junit.Assert._

class XMLDataSourceTest {
  /** A huge source (read element by element) takes a column from an attribute of the record element. */
  @Test def aHugeSourceReadsAttributeColumns() {
    val in = tmp("people.xml")
    Files.write(in.toPath, """<people><person id="1"><name>Ann</name></person><person id="2"><name>Bob</name></person></people>""".getBytes("UTF-8"))
    val src = new XMLDataSource("People", new DataSchema(true, Array("Id", "Name"), Array(DataType.LONG, DataType.STRING)))
    src.setURL(url(in))
    src.setRootXPath("/people/person")
    src.setHuge(true)
    src.setColumn(0, new XMLDataSource.Column("@id", null))
    src.setColumn(1, new XMLDataSource.Column("name", null))
    val t = DataTable.build(new DefaultPushContext(), src)
    assertEquals(List("1 Ann", "2 Bob"), t.getRecords.map(r => r.getData(0) + " " + r.getData(1)).toList)
  }
}
