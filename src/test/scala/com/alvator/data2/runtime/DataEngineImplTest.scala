package com.alvator.data2.runtime

import com.alvator.arch.Elixir
import com.alvator.data2.{DataSourceManager, IDataSource}
import com.alvator.data2.output.OutputStoresTest
import com.alvator.data2.runtime.impl.DataEngineImpl
import java.io.{ByteArrayOutputStream, StringReader}
import org.jdom2.input.SAXBuilder
import org.junit.{Before, Test}
import org.junit.Assert._
import scala.collection.JavaConverters._

class DataEngineImplTest {
  @Before def register() {
    Elixir.registerInstance(classOf[DataSourceManager], new DataSourceManager {
      def getDataSource(dsm: DataSourceManager, id: String): IDataSource =
        if (id == "/Sales.ds") OutputStoresTest.table() else null
    })
  }

  def stream(params: (String, String)*): (String, com.alvator.job.IJobInfo) = {
    val os = new ByteArrayOutputStream()
    val info = new DataEngineImpl().generateData("/Sales.ds", os, params.toMap.asJava)
    (os.toString("UTF-8"), info)
  }

  @Test def streamsCsvWithTheGivenSeparator() {
    val (csv, info) = stream("mime-type" -> "text/csv", "separator" -> "Tab")
    assertEquals("Name\tQty\tPrice\r\napple\t3\t1.5\r\npear\t7\t2.25\r\n", csv)
    assertEquals(1, info.getInteger("status-code"))
  }

  @Test def streamsXmlUpToMaxRows() {
    val (xml, _) = stream("mime-type" -> "text/xml", DataEngineImpl.MAX_ROWS -> "1")
    val root = new SAXBuilder().build(new StringReader(xml)).getRootElement
    assertEquals(1, (root.getDescendants[org.jdom2.Element](new org.jdom2.filter.ElementFilter("record")): java.lang.Iterable[org.jdom2.Element]).asScala.size)
  }

  @Test def timedsOnlyCountsRecords() {
    val (out, info) = stream("elx.timeds" -> "")
    assertEquals("", out)
    assertEquals(2, info.getInteger("record-count"))
  }
}
