/*
 * Runs store wizards end to end against a copy of the example repository. Each test builds a flow
 * from the Sales source into one store node, fills the DataStoreWizard's user-property page and a
 * type page by their labels, finishes both, saves the flow, runs it through CommandLine and
 * inspects what lands under out/. PostgresServer starts a throwaway PostgreSQL cluster with initdb
 * and pg_ctl for the JDBC test. Its stop is called in a finally, so the server and its folder go
 * away even when an assertion fails.
 */
package com.alvator.ensemble.wizard.datastore

import java.awt.{Component, Container, Point}
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.sql.DriverManager
import javax.swing.{JLabel, JTextField}

import com.alvator.arch.Elixir
import com.alvator.canvas.graph.RelType
import com.alvator.data2.datasource.composite.CompositeDataSource
import com.alvator.ensemble.CommandLine
import com.alvator.ensemble.canvas.{CanvasPanel, DataFlowGO, DataSourceGO, DataStoreGO}
import com.alvator.ensemble.ds.DSUtil
import com.alvator.ensemble.wizard.datastore.DataStorePageRegistry._
import com.alvator.v2.repository.Repository
import org.apache.commons.io.FileUtils
import org.junit.Assert._
import org.junit.Test

/**
 * A PostgreSQL server of Debian's `postgresql` in a temp folder on a free localhost port; as root
 * it runs as the `postgres` user, since PostgreSQL refuses root.
 */
class PostgresServer {
  /**
   * Picks the numerically highest version folder, so 16 wins over 9 where a plain string sort
   * would not.
   */
  val bin = new File("/usr/lib/postgresql").listFiles.maxBy(_.getName.toInt).getPath + "/bin/"
  val dir = Files.createTempDirectory("pg").toFile
  /**
   * Binding port 0 lets the OS choose a free port, and the socket is closed at once so PostgreSQL
   * can bind that port itself.
   */
  val port = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }
  val url = s"jdbc:postgresql://localhost:$port/postgres"
  val root = System.getProperty("user.name") == "root"
  def pg(args: String*): Unit = {
    // As root every command is prefixed with runuser so it runs as postgres. The joined command
    // line is the assertion message when the exit code is not 0, and output is discarded so the
    // pipe never fills.
    val cmd = (if (root) Seq("runuser", "-u", "postgres", "--") else Seq()) ++ args
    assertEquals(cmd.mkString(" "), 0,
      new ProcessBuilder(cmd: _*).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor())
  }
  // The temp folder is created owned by root, so it is handed to postgres before initdb writes the
  // data directory inside it.
  if (root) Files.setOwner(dir.toPath, dir.toPath.getFileSystem.getUserPrincipalLookupService.lookupPrincipalByName("postgres"))
  // Trust authentication lets the JDBC test connect as postgres with an empty password.
  pg(bin + "initdb", "-D", dir + "/data", "-A", "trust", "-U", "postgres")
  // -k puts the Unix socket in the temp folder. -w makes pg_ctl return only once the server
  // accepts connections, so the test can connect straight away.
  pg(bin + "pg_ctl", "-D", dir + "/data", "-o", s"-p $port -k $dir -c listen_addresses=localhost", "-l", dir + "/log", "-w", "start")

  /**
   * The folder is deleted in finally even if pg_ctl fails to stop the server.
   */
  def stop(): Unit = try pg(bin + "pg_ctl", "-D", dir + "/data", "-m", "fast", "-w", "stop") finally FileUtils.deleteDirectory(dir)
}

/**
 * The example's Sales source into one store, set up as the designer sets it: the store wizard and
 * the type's page, each field found by its label, then saved and run through the command line.
 */
class DataStoreWizardTest {
  /**
   * JUnit builds a new instance per test, so each test works on a fresh copy of the top-level
   * files of examples/ensemble, without its subfolders.
   */
  val root = new File(Files.createTempDirectory("stores").toFile, "ensemble")
  root.mkdir()
  for (f <- new File("examples/ensemble").listFiles if f.isFile)
    Files.copy(f.toPath, new File(root, f.getName).toPath)
  new CommandLine().setRepositoryPath(root.getPath)
  val folder = Elixir.get(classOf[Repository]).getFile("/ensemble")

  /**
   * Searches the component tree depth first for a label whose text is the key with underscores
   * turned into spaces, so "DataStore_Type" matches "DataStore Type". It returns the component
   * right after that label in the same container, so a field must directly follow its label.
   */
  def field(c: Component, key: String): Option[JTextField] = c match {
    case p: Container =>
      val cs = p.getComponents
      cs.indices.collectFirst { case i if cs(i).isInstanceOf[JLabel] && cs(i).asInstanceOf[JLabel].getText == key.replace('_', ' ') =>
        cs(i + 1).asInstanceOf[JTextField] }.orElse(cs.view.flatMap(field(_, key)).headOption)
    case _ => None
  }

  /** Saves the flow /ensemble/<name>.ds of Sales into the store <name>; the values go into the fields. */
  def setUp(name: String, page: TypePage, values: (String, String)*): Unit = {
    val flow = new CompositeDataSource
    flow.setName(name); flow.setDescription("")
    new CanvasPanel(flow)
    val d = flow.getDiagram
    val src = new DataSourceGO
    src.setUserProperty("DataSource", "/ensemble/Sales.ds"); src.setPoint(new Point(50, 50))
    val store = new DataStoreGO
    store.setText(name); store.setPoint(new Point(200, 50))
    val link = new DataFlowGO
    // All three shapes are owned by the diagram before the link's ends are set on the source's
    // data output and the store's save input.
    for (g <- Seq(src, store, link)) d.connectTo(g, RelType.Owns)
    link.setStart(src, src.getOut("data").getTip)
    link.setStop(store, store.getIn("save").getTip)
    // The type page is attached to the wizard by hand. Each key is looked up on both the
    // UserPropertyPage and the type page and set in every match. The type key comes first, set to
    // the page's name.
    val w = new DataStoreWizard(store)
    page.setWizard(w)
    val forms = Seq(w.getPage("UserPropertyPage").getComponent, page.getComponent)
    for ((k, v) <- ("DataStore_Type" -> page.getName) +: values) {
      val fs = forms.flatMap(field(_, k))
      // A key found on neither page fails the test, with the key as its message.
      assertTrue(k, fs.nonEmpty)
      fs.foreach(_.setText(v))
    }
    // The flow is saved only after both pages are finished.
    w.performFinish(); page.performFinish()
    DSUtil.save(folder.createData(name + ".ds"), flow)
  }

  /**
   * Runs the saved flow with the repository root, the flow path and the store name. setUp makes
   * the store name equal to the flow name.
   */
  def run(name: String): Unit = CommandLine.main(Array(root.getPath, "/ensemble/" + name + ".ds", name))
  def bytes(name: String) = Files.readAllBytes(new File(root, "out/" + name).toPath)
  /**
   * ISO-8859-1 maps each byte to one char, so binary output can be compared and searched as text.
   */
  def text(name: String) = new String(bytes(name), "ISO-8859-1")
  val products = "Apples;Pears;Plums;Figs;Grapes;"

  @Test def textAndBinaryStoresFindTheFilesTheWizardNames() {
    setUp("Text", new TextPage, "Text_Filename" -> "repository:/ensemble/out/sales.txt", "Text_ProcessRecord" -> "${=Product};")
    // With compression off, the product names appear as plain bytes in the .bin file.
    setUp("Binary", new BinaryPage, "Binary_URL" -> "repository:/ensemble/out/sales.bin", "Binary_Compress" -> "No")
    run("Text"); run("Binary")
    assertEquals(products, text("sales.txt"))
    assertTrue(text("sales.bin").startsWith("dsbi") && text("sales.bin").contains("Grapes"))
  }

  @Test def yesSettingsAreTakenAsTrue() {
    // Excel_FirstRowHeader is "Yes" from DataStoreGO.initNode
    setUp("Excel", new ExcelPage, "Excel_URL" -> "repository:/ensemble/out/sales.xls", "Excel_SheetName" -> "Sales")
    setUp("Binary", new BinaryPage, "Binary_URL" -> "repository:/ensemble/out/sales.bin", "Binary_Compress" -> "Yes")
    setUp("CSV", new CSVPage, "CSV_URL" -> "repository:/ensemble/out/sales.csv", "CSV_Append" -> "Yes")
    setUp("Text", new TextPage, "Text_Filename" -> "repository:/ensemble/out/sales.txt", "Text_ProcessRecord" -> "${=Product};",
      "Text_Append" -> "Yes")
    // CSV and Text run twice with append set; Excel and Binary run once.
    for (s <- Seq("Excel", "Binary", "CSV", "Text", "CSV", "Text")) run(s)
    // Cell (0,0) holds the header Region, so the "Yes" first-row-header setting was honoured.
    assertEquals("Region", jxl.Workbook.getWorkbook(new File(root, "out/sales.xls")).getSheet("Sales").getCell(0, 0).getContents)
    assertEquals('C', bytes("sales.bin")(8).toChar)
    // 11 lines are the header once plus five rows from each of the two runs, so the appended run
    // adds no second header.
    assertEquals(11, text("sales.csv").split("\r?\n").length)
    assertEquals(products * 2, text("sales.txt"))
  }

  /**
   * Without auto-commit, this second connection sees the rows only if the store committed them.
   */
  @Test def aJDBCStoreCreatesANewTableInPostgreSQLWithoutAutoCommit() {
    val pg = new PostgresServer
    try {
      // JDBC_AutoCommit is "No" from DataStoreGO.initNode
      setUp("JDBC", new JDBCPage, "JDBC_Driver" -> "org.postgresql.Driver", "JDBC_URL" -> pg.url, "JDBC_User" -> "postgres",
        "JDBC_TableName" -> "sales")
      run("JDBC")
      val c = DriverManager.getConnection(pg.url, "postgres", "")
      try {
        // The column is quoted because PostgreSQL folds unquoted names to lower case and the
        // store's column is Product.
        val rs = c.createStatement().executeQuery("SELECT \"Product\" FROM \"sales\"")
        var rows = List[String]()
        while (rs.next()) rows :+= rs.getString(1) + ";"
        assertEquals(products, rows.mkString)
      } finally c.close()
    } finally pg.stop()
  }
}
