package com.alvator.data2.runtime

import com.alvator.arch.Elixir
import com.alvator.data2.{DataException, DataRecord, DataSourceManager, DefaultPushContext, IDataSource, NullDataListener}
import com.alvator.data2.datasource.cache.{CacheReader2, CachedDataSource}
import com.alvator.data2.output.OutputStoresTest
import com.alvator.data2.runtime.impl.DataEngineImpl
import com.alvator.ensemble.{CommandLine, CommandLineTest}
import com.alvator.task.{ITask, ITaskManager}
import java.io.{ByteArrayInputStream, ByteArrayOutputStream, File, StringReader}
import java.nio.file.Files
import org.jdom2.input.SAXBuilder
import org.junit.{After, Before, Test}
import org.junit.Assert._
import scala.collection.JavaConverters._

class DataEngineImplTest {
  @Before def register() {
    Elixir.registerInstance(classOf[DataSourceManager], new DataSourceManager {
      def getDataSource(dsm: DataSourceManager, id: String): IDataSource =
        if (id == "/Sales.ds") OutputStoresTest.table() else null
    })
  }

  @After def noTaskManager() { Elixir.registerInstance(classOf[ITaskManager], null) }

  def records(doc: org.jdom2.Document): Int =
    (doc.getDescendants[org.jdom2.Element](new org.jdom2.filter.ElementFilter("record")): java.lang.Iterable[org.jdom2.Element]).asScala.size

  def stream(params: (String, String)*): (Array[Byte], com.alvator.job.IJobInfo) = {
    val os = new ByteArrayOutputStream()
    val info = new DataEngineImpl().generateData("/Sales.ds", os, params.toMap.asJava)
    (os.toByteArray, info)
  }

  @Test def streamsCsvWithTheGivenSeparator() {
    val (csv, info) = stream("mime-type" -> "text/csv", "separator" -> "Tab")
    assertEquals("Name\tQty\tPrice\r\napple\t3\t1.5\r\npear\t7\t2.25\r\n", new String(csv, "UTF-8"))
    assertEquals(1, info.getInteger("status-code"))
  }

  @Test def streamsXmlUpToMaxRows() {
    val (xml, _) = stream("mime-type" -> "text/xml", DataEngineImpl.MAX_ROWS -> "1")
    assertEquals(1, records(new SAXBuilder().build(new StringReader(new String(xml, "UTF-8")))))
  }

  @Test def timedsOnlyCountsRecords() {
    val (out, info) = stream("elx.timeds" -> "")
    assertEquals(0, out.length)
    assertEquals(2, info.getInteger("record-count"))
  }

  @Test def streamsAnExcelWorkbookWithAHeaderRow() {
    val (xls, info) = stream("mime-type" -> "application/vnd.ms-excel", "first-row-header" -> "YES", "sheet-name" -> "Out")
    val sheet = jxl.Workbook.getWorkbook(new ByteArrayInputStream(xls)).getSheet("Out")
    assertEquals(List("Name", "apple", "pear"), (0 to 2).map(sheet.getCell(0, _).getContents).toList)
    assertEquals("application/vnd.ms-excel", info.getString("mime-type"))
    assertEquals(2, info.getInteger("record-count"))
  }

  @Test def streamsACacheSortedByTheGivenFieldThatTheCacheReaderReadsBack() {
    val (bytes, info) = stream("mime-type" -> "application/x-datasource-cache", "elx.sortfield" -> "Qty", "elx.sortdir" -> "descending")
    assertEquals(2, info.getInteger("record-count"))
    val f = File.createTempFile("engine", ".ds-cache")
    Files.write(f.toPath, bytes)
    val reader = new CacheReader2(new CachedDataSource("c", f.getPath, OutputStoresTest.table()), f)
    var names = List[AnyRef]()
    reader.pushTo(new DefaultPushContext(), new NullDataListener {
      override def processRecord(r: DataRecord) = { names :+= r.getData(0); true }
    })
    reader.close()
    assertEquals(List("pear", "apple"), names)
  }

  /** The shipped example repository, loaded as the command line loads it. */
  def example(): File = {
    val root = new CommandLineTest().repository()
    new CommandLine().setRepositoryPath(root.getPath)
    root
  }

  @Test def runsTheCompositeIntoTheNamedStoreOnly() {
    val root = example()
    val info = new DataEngineImpl().generateData("/ensemble/EastSales.ds", "East XML", Map[String, String]().asJava)
    assertEquals(3, info.getInteger("record-count"))
    assertEquals(1, info.getInteger("status-code"))
    assertEquals(3, records(new SAXBuilder().build(new File(root, "out/east.xml"))))
    assertFalse(new File(root, "out/east.csv").exists)
  }

  @Test def aMissingDataSourceOrStoreFailsTheTask() {
    example()
    var failed = List[ITask]()
    var finished = List[ITask]()
    Elixir.registerInstance(classOf[ITaskManager], new ITaskManager {
      def addTask(t: ITask) {}
      def taskFinished(t: ITask) { finished :+= t }
      def taskFailed(t: ITask) { failed :+= t }
    })
    for (ds <- Seq("/ensemble/Missing.ds", "/ensemble/EastSales.ds")) {
      try {
        new DataEngineImpl().generateData(ds, "No such store", Map[String, String]().asJava)
        fail(ds)
      } catch { case _: DataException => }
    }
    assertEquals(2, failed.size)
    assertEquals(Nil, finished)
  }
}
