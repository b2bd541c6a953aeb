package com.alvator.wizard.datasource

import java.awt.{Component, Container, GraphicsEnvironment, HeadlessException}
import java.io.ByteArrayOutputStream
import java.lang.reflect.{InvocationHandler, Method, Proxy}
import java.nio.{ByteBuffer, ByteOrder}
import java.sql.DriverManager
import javax.swing._

import com.alvator.arch.{DesignerSession, Elixir, ElixirFrame}
import com.alvator.data2.{DataSchema, DataTable, DataType, DefaultPushContext}
import com.alvator.data2.output.BinaryDataStore
import com.alvator.ensemble.ds.DSUtil
import com.alvator.ui.wizard.{IWizardContainer, IWizardPage}
import org.junit.Assert._
import org.junit.Assume.assumeFalse
import org.junit.Test

/**
 * Each data source type picked from the type list of the designer's new data source wizard, its
 * pages filled as a user would over a small input written here (schema pages inferred with their
 * button), to Finish; the saved .ds then loads and gives its records.
 */
class DataSourceWizardsTest {
  def first(c: Component, p: Component => Boolean): Component = c match {
    case _ if p(c) => c
    case k: Container => k.getComponents.iterator.map(first(_, p)).find(_ != null).orNull
    case _ => null
  }
  def find[T](c: Component, name: String): T = first(c, _.getName == name).asInstanceOf[T]
  def text(c: Component, name: String, value: String) = find[JTextField](c, name).setText(value)

  /** Next while the dialog would allow it, up to the security page (or the page named last), then Finish. */
  def walk(s: DesignerSession, tpe: String, drive: PartialFunction[(String, Component), Unit], last: String = "Security") {
    val w = new DataSourceWizard(s.folder)
    var page: IWizardPage = w.getStartingPage
    w.setContainer(Proxy.newProxyInstance(getClass.getClassLoader, Array[Class[_]](classOf[IWizardContainer]),
      new InvocationHandler {
        def invoke(p: AnyRef, m: Method, args: Array[AnyRef]): AnyRef = if (m.getName == "getCurrentPage") page else null
      }).asInstanceOf[IWizardContainer])
    first(page.getComponent, _.isInstanceOf[JList[_]]).asInstanceOf[JList[AnyRef]]
      .setSelectedValue(w.getTypes.find(_.getType == tpe).get, false)
    while (page.getName != last) {
      assertTrue(tpe + " " + page.getName + " " + page.getError, page.canFlipToNextPage)
      page = page.getNextPage
      page.setVisible(true)
      Option(find[JTextField](page.getComponent, "DSFirstPage.name")).foreach(_.setText("s" + tpe))
      drive.applyOrElse((page.getName, page.getComponent), (_: (String, Component)) => ())
      Option(find[AbstractButton](page.getComponent, "infer")).foreach(_.doClick())
    }
    assertTrue(tpe, w.canFinish && w.performFinish())
  }

  val h2 = "jdbc:h2:mem:dswizards;DB_CLOSE_DELAY=-1"
  val longs = "East,3 | West,7"
  val doubles = "East,3.0 | West,7.0"
  val cases: Seq[(String, PartialFunction[(String, Component), Unit], String)] = Seq(
    ("FileSystem", { case ("FileSystem", c) => text(c, "root", "repository:/repo/data") },
      "sFileSystem,ds | sales,arff | sales,bin | sales,csv | sales,dbf | sales,ds | sales,xls"),
    ("Text", { case ("Text", c) =>
      text(c, "filename", "repository:/repo/data/sales.csv"); find[JCheckBox](c, "first-line-header").setSelected(true)
    }, longs),
    // three records; the columns are made in a dialog
    ("Random", { case ("Random", c) => text(c, "count", "3") }, " |  | "),
    ("ARFF", { case ("ARFF", c) => text(c, "url", "repository:/repo/data/sales.arff") }, doubles),
    ("Excel", { case ("Excel", c) =>
      text(c, "url", "repository:/repo/data/sales.xls"); find[JCheckBox](c, "hasHeader").setSelected(true)
    }, doubles),
    ("XBase", { case ("XBase", c) => text(c, "url", "repository:/repo/data/sales.dbf") }, doubles),
    ("Binary", { case ("Binary", c) => text(c, "url", "repository:/repo/data/sales.bin") }, longs),
    ("JDBC", {
      case ("JDBC", c) => text(c, "driver", "org.h2.Driver"); text(c, "url", h2)
      case ("JDBCSQL", c) => first(c, _.isInstanceOf[JTextArea]).asInstanceOf[JTextArea].setText("SELECT * FROM sales")
    }, longs),
    ("Ref", { case ("Ref", c) => text(c, "name", "sRef"); text(c, "dsname", "/repo/data/sales.ds") }, longs),
    ("Cache2", { case ("Cache2", c) => text(c, "name", "sCache2"); text(c, "dsname", "/repo/data/sales.ds") }, longs)
  )

  @Test def eachDataSourceWizardSavesASourceThatGivesRecords() {
    val s = new DesignerSession
    s.csvDataSource("sales", "Region,Qty\nEast,3\nWest,7\n", DataType.STRING, DataType.LONG)
    s.write("sales.arff", "@relation sales\n@attribute Region string\n@attribute Qty numeric\n@data\nEast,3\nWest,7\n".getBytes("UTF-8"))
    val xlsBytes = new ByteArrayOutputStream
    val xls = jxl.Workbook.createWorkbook(xlsBytes)
    val sheet = xls.createSheet("Sales", 0)
    sheet.addCell(new jxl.write.Label(0, 0, "Region")); sheet.addCell(new jxl.write.Label(1, 0, "Qty"))
    for ((r, i) <- Seq("East" -> 3, "West" -> 7).zipWithIndex) {
      sheet.addCell(new jxl.write.Label(0, i + 1, r._1)); sheet.addCell(new jxl.write.Number(1, i + 1, r._2))
    }
    xls.write(); xls.close()
    s.write("sales.xls", xlsBytes.toByteArray)
    // a dBase III file: header, two field descriptors, two records
    val dbf = ByteBuffer.allocate(32 + 64 + 1 + 2 * 12 + 1).order(ByteOrder.LITTLE_ENDIAN)
    dbf.put(0, 3.toByte).put(1, 120.toByte).put(2, 1.toByte).put(3, 1.toByte).putInt(4, 2).putShort(8, 97.toShort).putShort(10, 12.toShort)
    dbf.position(32)
    for ((n, t, l) <- Seq(("REGION", 'C', 8), ("QTY", 'N', 3)))
      dbf.put(n.padTo(11, '\u0000').getBytes("US-ASCII")).put(t.toByte).putInt(0).put(l.toByte).put(new Array[Byte](15))
    dbf.put(0x0D.toByte).put(" East      3 West      7".getBytes("US-ASCII")).put(0x1A.toByte)
    s.write("sales.dbf", dbf.array)
    val bin = new ByteArrayOutputStream
    DSUtil.load(s.get("sales.ds")).pushTo(new DefaultPushContext, new BinaryDataStore(bin, false))
    s.write("sales.bin", bin.toByteArray)
    DriverManager.getConnection(h2).createStatement.execute(
      "CREATE TABLE sales(Region VARCHAR(9), Qty INT); INSERT INTO sales VALUES('East', 3), ('West', 7)")

    val failed = for ((tpe, drive, expected) <- cases;
      _ = walk(s, tpe, drive);
      got = DataTable.build(DSUtil.load(s.get("s" + tpe + ".ds"))).getRecords.map(_.getData.take(2).mkString(",")).mkString(" | ")
      if got != expected) yield tpe + ": " + got
    assertEquals("", failed.mkString("\n"))
    assertEquals(Nil, s.errors.toList)
  }

  /** The LDAP page shows, and an emptied port field is saved as the default port. */
  @Test def theLDAPPageShowsAndAnEmptiedPortSavesAsTheDefault() {
    val s = new DesignerSession
    walk(s, "LDAP", { case (_, c) => text(c, "location", "localhost"); text(c, "port", "") }, "LDAP")
    assertEquals(389, DSUtil.load(s.get("sLDAP.ds")).asInstanceOf[com.alvator.data2.datasource.ldap.LDAPDataSource].getPort)
  }

  /** Whether f puts up a dialog: headless, asking throws; with a display, the dialog is closed. */
  def asks(f: => Unit): Boolean =
    if (GraphicsEnvironment.isHeadless) try { f; false } catch { case _: HeadlessException => true }
    else {
      var seen = false
      val closer = new Timer(50, new java.awt.event.ActionListener {
        def actionPerformed(e: java.awt.event.ActionEvent) =
          java.awt.Window.getWindows.collect { case d: JDialog if d.isShowing => d }.foreach { d => seen = true; d.dispose() }
      })
      closer.start()
      try f finally closer.stop()
      seen
    }

  /** The text separator page's buttons are updated without the schema question, which Next asks. */
  @Test def theTextSeparatorPageAsksAboutTheSchemaOnlyOnNext() {
    val s = new DesignerSession
    s.write("sales.csv", "Region,Qty\nEast,3\n".getBytes("UTF-8"))
    val w = new DataSourceWizard(s.folder)
    w.setContainer(Proxy.newProxyInstance(getClass.getClassLoader, Array[Class[_]](classOf[IWizardContainer]),
      new InvocationHandler { def invoke(p: AnyRef, m: Method, args: Array[AnyRef]): AnyRef = null }).asInstanceOf[IWizardContainer])
    first(w.getStartingPage.getComponent, _.isInstanceOf[JList[_]]).asInstanceOf[JList[AnyRef]]
      .setSelectedValue(w.getTypes.find(_.getType == "Text").get, false)
    val page = w.getStartingPage.getNextPage
    page.setVisible(true)
    text(page.getComponent, "DSFirstPage.name", "sales2"); text(page.getComponent, "filename", "repository:/repo/data/sales.csv")
    val sep = page.getNextPage
    sep.setVisible(true)
    assertEquals("Text-Separator", sep.getName)
    assertFalse(asks(assertTrue(sep.canFlipToNextPage)))
    assertTrue(asks(sep.getNextPage))
  }

  /** A record value that does not parse for its column is reported on OK, and the dialog stays open to correct it. */
  @Test def aRecordValueThatDoesNotParseIsReportedAndTheDialogStaysOpen() {
    assumeFalse(GraphicsEnvironment.isHeadless)
    val s = new DesignerSession
    Elixir.registerInstance(classOf[ElixirFrame], Proxy.newProxyInstance(getClass.getClassLoader, Array[Class[_]](classOf[ElixirFrame]),
      new InvocationHandler { def invoke(p: AnyRef, m: Method, args: Array[AnyRef]): AnyRef = null }).asInstanceOf[ElixirFrame])
    val panel = new tabular.TabularPanel
    panel.setSchema(new DataSchema(false, Array("Qty"), Array(DataType.LONG)))
    val typed = Iterator("three", "3")
    val typer = new Timer(50, new java.awt.event.ActionListener {
      def actionPerformed(e: java.awt.event.ActionEvent) =
        java.awt.Window.getWindows.collect { case d: tabular.RecordDialog if d.isShowing => d }.foreach { d =>
          if (typed.hasNext) { text(d, "f0", typed.next()); find[JButton](d, "SwingFactory.Ok").doClick() } else d.cancel()
        }
    })
    typer.start()
    try panel.addRecord() finally typer.stop()
    assertEquals(List("3"), panel.getTable.getRecords.map(_.getData.mkString(",")).toList)
    assertEquals(1, s.errors.size)
  }
}
