package com.alvator.data2.datasource.excel

import java.io.File

import com.alvator.data2.{DataSchema, DataTable, DataType}
import org.junit.Assert._
import org.junit.Test

class ExcelDataSourceTest {
  /** An .xls TRUE cell in a date column is no date: it reads as null, as other text that is no date does. */
  @Test def aTrueCellInADateColumnIsNoDate() {
    val f = File.createTempFile("sales", ".xls"); f.deleteOnExit()
    val book = jxl.Workbook.createWorkbook(f)
    val sheet = book.createSheet("Sales", 0)
    sheet.addCell(new jxl.write.Label(0, 0, "Region")); sheet.addCell(new jxl.write.Label(1, 0, "Due"))
    sheet.addCell(new jxl.write.Label(0, 1, "West")); sheet.addCell(new jxl.write.Boolean(1, 1, true))
    book.write(); book.close()
    val src = new ExcelDataSource("sales", new DataSchema(true, Array("Region", "Due"), Array[DataType](DataType.STRING, DataType.DATE)))
    src.setURL(f.toURI.toString); src.setHeaderRow(1)
    assertEquals("West,null", DataTable.build(src).getRecords.map(_.getData.mkString(",")).mkString(" | "))
  }
}
