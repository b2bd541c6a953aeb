package com.alvator.data2.sql

import com.alvator.arch.Elixir
import com.alvator.data2.{DataRecord, DataSchema, DataSourceManager, DataTable, DataType, IDataSource}
import com.alvator.data2.output.OutputStoresTest
import java.io.ByteArrayOutputStream
import org.junit.Test
import org.junit.Assert._
import scala.collection.JavaConverters._

class SQLProcessorTest {
  @Test def aSelectOverADataSourceWritesTheChosenColumnsOfTheMatchingRecordsAsXML() {
    Elixir.registerInstance(classOf[DataSourceManager], new DataSourceManager {
      def getDataSource(dsm: DataSourceManager, id: String): IDataSource =
        if (id == "/Sales.ds") OutputStoresTest.table() else null
    })
    val os = new ByteArrayOutputStream()
    SQLProcessor.evaluate("SELECT \"/Sales.ds\".Qty AS n, Name FROM \"/Sales.ds\" WHERE Name = 'pear'",
      Map.empty[String, String].asJava, os)
    val xml = os.toString("UTF-8")
    assertTrue(xml, xml.contains("""<ds:column name="n" type="Long"""))
    assertTrue(xml, xml.contains("<ds:record><ds:field>7</ds:field><ds:field>pear</ds:field></ds:record></ds:data>"))
  }

  @Test def aSelectDistinctWritesEachRowOfTheChosenColumnsOnce() {
    val s = new DataSchema(true, Array("Name", "Qty"), Array[DataType](DataType.STRING, DataType.LONG))
    val rows = Seq(("apple", 3L), ("pear", 7L), ("apple", 5L)).map { case (n, q) => new DataRecord(s, Array[AnyRef](n, Long.box(q))) }
    Elixir.registerInstance(classOf[DataSourceManager], new DataSourceManager {
      def getDataSource(dsm: DataSourceManager, id: String): IDataSource =
        if (id == "Fruit") new DataTable("Fruit", s, rows.toArray) else null
    })
    val os = new ByteArrayOutputStream()
    SQLProcessor.evaluate("SELECT DISTINCT Name FROM Fruit", Map.empty[String, String].asJava, os)
    val xml = os.toString("UTF-8")
    assertTrue(xml, xml.contains("<ds:data><ds:record><ds:field>apple</ds:field></ds:record><ds:record><ds:field>pear</ds:field></ds:record></ds:data>"))
  }
}
