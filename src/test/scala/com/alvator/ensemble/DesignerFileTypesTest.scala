package com.alvator.ensemble

import java.nio.file.Files
import javax.swing.JTabbedPane

import com.alvator.arch.DesignerSession
import com.alvator.data2.{DataTable, DefaultPushContext}
import com.alvator.data2.xlsx.XLSXReaderTest
import com.alvator.ensemble.ds.{DSPanel, DSUtil}
import com.alvator.wizard.datasource.DataSourceWizard
import com.alvator.wizard.pool.ConnectionPoolWizard
import org.junit.Test
import org.junit.Assert._

class DesignerFileTypesTest {
  @Test def everyRegisteredTypeKnowsItsFilesAndACsvBecomesADataSourceThatOpens() {
    val s = new DesignerSession
    val re = s.explorer
    for ((file, t) <- Seq("a.html" -> "HTML", "w.shp" -> "SHP", "m.map" -> "Map", "p.pool" -> "ConnectionPool",
      "x.xls" -> "Microsoft Excel", "y.xlsx" -> "Microsoft Excel 2007", "t.dbf" -> "DBF"))
      assertEquals(file, t, re.getFileType(s.write(file, Array[Byte]())).getName)

    val csv = s.write("sales.csv", "region,amount\nNorth,10\nSouth,20\n".getBytes("UTF-8"))
    assertEquals("CSV", re.getFileType(csv).getName)
    new CSVFileType.DefineDataSource(csv).actionPerformed(null)
    val ds = s.get("sales.ds")
    assertEquals(List(ds), s.opened.toList)
    val dsType = re.getFileType(ds)
    assertEquals("DataSource", dsType.getName)
    // no licence: the type refuses to open it and says why
    assertNull(dsType.createView(ds))
    assertEquals(List(I18N.ENSEMBLE.getString("DataSource.License.Error")), s.errors.toList)

    // the view it opens once licensed; read-only it shows the data alone
    val panel = new DSPanel(ds)
    assertEquals(List("region", "amount"), (0 until 2).map(panel.getDataSource.getSchema.getColumnName).toList)
    val tabs = panel.getComponent.asInstanceOf[JTabbedPane]
    assertEquals(List("Data"), (0 until tabs.getTabCount).map(tabs.getTitleAt).toList)

    // the wizards behind Add DataSource and Add Connection Pool on a folder
    assertNotNull(new DataSourceWizard(s.folder).getStartingPage.getComponent)
    assertNotNull(new ConnectionPoolWizard(s.folder).getStartingPage.getComponent)
  }

  /** "Define DataSource" on a workbook whose rows have no spans: the .ds has the sheet's columns and reads its rows. */
  @Test def anXlsxWithoutSpansBecomesADataSource() {
    val s = new DesignerSession
    val xlsx = s.write("sales.xlsx", Files.readAllBytes(XLSXReaderTest.workbook(spans = false).toPath))
    new XLSXFileType.DefineDataSource(xlsx).actionPerformed(null)
    val src = DSUtil.load(s.get("sales.ds"))
    assertEquals(List("Name", "Qty", "When"), (0 until src.getSchema.getColumnCount).map(src.getSchema.getColumnName).toList)
    val t = DataTable.build(new DefaultPushContext(), src)
    assertEquals(List("apple 3.0", "pear 7.0"), t.getRecords.map(r => r.getData(0) + " " + r.getData(1)).toList)
  }
}
