package com.alvator.data2.output

import com.alvator.data2._
import java.io._
import java.nio.file.Files
import java.util.zip.InflaterInputStream
import org.junit.Test
import org.junit.Assert._

object OutputStoresTest {
  /** Two records (Name, Qty, Price) as the flows hand them to a store. */
  def table(): DataTable = {
    val sb = new SchemaBuilder(true)
    sb.add("Name", DataType.STRING, new DataAttributes())
    sb.add("Qty", DataType.LONG, new DataAttributes())
    sb.add("Price", DataType.DOUBLE, new DataAttributes())
    val s = sb.getSchema
    new DataTable("Sales", s, Array(
      new DataRecord(s, Array[AnyRef]("apple", java.lang.Long.valueOf(3), java.lang.Double.valueOf(1.5))),
      new DataRecord(s, Array[AnyRef]("pear", java.lang.Long.valueOf(7), java.lang.Double.valueOf(2.25)))))
  }

  /** Pushes the table into the store the way DSUtil.generate does: context first, then data. */
  def push(store: IDataStore, src: IDataSource = table()): Unit = {
    val cxt = new DefaultPushContext()
    store.setContext(cxt)
    store.setName("out")
    src.pushTo(cxt, store)
  }

  def tmp(name: String): File = new File(Files.createTempDirectory("data2").toFile, name)
  def url(f: File): String = f.toURI.toURL.toString
  def text(f: File): String = new String(Files.readAllBytes(f.toPath), "UTF-8")
}

class OutputStoresTest {
  import OutputStoresTest._

  @Test def csvWritesHeaderAndRecordsAndAddsExtension() {
    val f = tmp("sales")
    val store = new CSVDataStore()
    store.setURL(url(f))
    store.setSeparator("Semicolon")
    store.setQualifier("\"")
    push(store)
    assertEquals("Name;Qty;Price\r\n\"apple\";\"3\";\"1.5\"\r\n\"pear\";\"7\";\"2.25\"\r\n",
      text(new File(f.getPath + ".csv")))
  }

  @Test def binaryWritesSchemaThenRecordsDeflated() {
    val f = tmp("sales.bin")
    val store = new BinaryDataStore()
    store.setURL(url(f))
    store.setCompress(true)
    push(store)
    val in = new DataInputStream(new FileInputStream(f))
    val head = new Array[Byte](9)
    in.readFully(head)
    assertEquals("dsbi", new String(head, 0, 4, "ISO-8859-1"))
    assertEquals('C', head(8).toChar)
    val dis = new DataInputStream(new InflaterInputStream(in))
    val schema = DataSchema.read(dis)
    assertEquals("Qty", schema.getColumnName(1))
    var names = List[AnyRef]()
    while (dis.readByte() == 'R') {
      val r = new DataRecord(schema, new Array[AnyRef](3))
      r.read(dis)
      names :+= r.getData(0)
    }
    assertEquals(List("apple", "pear"), names)
  }

  @Test def excelWritesHeaderRowAndCells() {
    val f = tmp("sales.xls")
    val store = new ExcelDataStore2()
    store.setURL(url(f))
    store.setFirstRowHeader(true)
    store.setSheetName("Sales")
    push(store)
    val sheet = jxl.Workbook.getWorkbook(f).getSheet("Sales")
    assertEquals("Price", sheet.getCell(2, 0).getContents)
    assertEquals("pear", sheet.getCell(0, 2).getContents)
    assertEquals(7.0, sheet.getCell(1, 2).asInstanceOf[jxl.NumberCell].getValue, 0.0)
  }

  @Test def excelLeavesANullCellEmpty() {
    val f = tmp("nulls.xls")
    val t = table()
    t.getRecords()(0).setData(0, null)
    val store = new ExcelDataStore2()
    store.setURL(url(f))
    push(store, t)
    assertEquals(jxl.CellType.EMPTY, jxl.Workbook.getWorkbook(f).getSheet(0).getCell(0, 0).getType)
  }

  @Test def jsonWritesAnArrayOfObjects() {
    val f = tmp("sales.json")
    val store = new JSONDataStore()
    store.setURL(url(f))
    push(store)
    val s = text(f)
    assertTrue(s, s.trim.startsWith("[") && s.trim.endsWith("]"))
    assertTrue(s, s.contains("\"Name\": \"pear\""))
    assertEquals(2, "\\{ ".r.findAllIn(s).size)
  }

  @Test def jsonStopsWritingAfterMaxRows() {
    val w = new StringWriter()
    val store = new JSONDataStore(w)
    store.setMaxRows(1)
    push(store)
    assertEquals(1, "\\{ ".r.findAllIn(w.toString).size)
  }

  @Test def textSubstitutesFieldsIntoTheTemplates() {
    val f = tmp("sales.txt")
    val store = new TextDataStore()
    store.setFilename(url(f))
    store.setStartData("begin\n")
    store.setProcessRecord("${=Name}\n")
    push(store)
    assertEquals(List("begin", "apple", "pear"), text(f).split("\r?\n").toList)
  }

  @Test def textWritesToAFolderWhoseNameTheURLEscapes() {
    val f = tmp("my dir/sales.txt")
    f.getParentFile.mkdirs()
    val store = new TextDataStore()
    store.setFilename(url(f))
    store.setProcessRecord("${=Name}\n")
    push(store)
    assertEquals(List("apple", "pear"), text(f).split("\r?\n").toList)
  }

  @Test def compressedXmlWritesGroupsRecordsAndFieldsThatTheXmlSourceReadsBack() {
    import com.alvator.data2.olap.GroupCubeTest._
    val grouped = new com.alvator.data2.grouping.GroupDSDefinition().getDataSource(dsm, element(
      s"""<datasource xmlns="$NS" name="G"><group parent="Sales">
         |<item name="Region" sort="Ascending" group-on="Each Value"/></group></datasource>""".stripMargin))
    val f = tmp("grouped")
    val store = new XMLCompressedDataStore()
    store.setURL(url(f))
    push(store, grouped)
    val xml = new File(f.getPath + ".xml")
    assertTrue(text(xml).contains("<g level=\"0\" name=\"Region=north\"><r><f>north</f>"))
    var seen = List[String]()
    new com.alvator.data2.xml.XMLDataSource(xml.toURI.toString).pushTo(new DefaultPushContext(), new NullDataListener {
      override def startGroup(g: DataGroup) { seen :+= g.getName }
      override def processRecord(r: DataRecord) = { seen :+= r.getData(0).toString; true }
    })
    assertEquals(List("Region=north", "north", "north", "Region=south", "south", "south"), seen)
  }

  @Test def nullStoreTakesEveryRecordAndWritesNothing() {
    val store = new NullDataStore()
    val cxt = new DefaultPushContext()
    store.setContext(cxt)
    assertTrue(store.processRecord(table().getRecords()(0)))
  }

  @Test def templateCopiesANumberCellShownWithThousandsSeparators() {
    val tpl = tmp("template.xls")
    val wb = jxl.Workbook.createWorkbook(tpl)
    wb.createSheet("Sales", 0).addCell(new jxl.write.Number(1, 0, 1234.5,
      new jxl.write.WritableCellFormat(jxl.write.NumberFormats.THOUSANDS_FLOAT)))
    wb.write(); wb.close()
    val out = tmp("filled.xls")
    val store = new xsltemplate.TemplateDataStore()
    store.setTemplate(url(tpl))
    store.setOutput(out.getPath)
    table().pushTo(new DefaultPushContext(), store)
    assertEquals(1234.5, jxl.Workbook.getWorkbook(out).getSheet(0).getCell(1, 0).asInstanceOf[jxl.NumberCell].getValue, 0.0)
  }
}
