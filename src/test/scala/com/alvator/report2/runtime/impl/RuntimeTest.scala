/*
 * Exercises the report runtime: rendering one example report to each MIME type, listing and
 * removing file systems, the render throttle's limits and queue, failed data tasks, and a
 * test-suite run through RuntimeTester. The @Before method registers the services and resets the
 * static limits before each test. It also leaves "example" as the only file system. Objects whose
 * constructors must not run are made by bare and wired by reflection.
 */
package com.alvator.report2.runtime.impl

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, File}
import java.nio.file.{Files, Paths}
import java.util.Collections

import com.alvator.arch.Elixir
import com.alvator.data2.DataException
import com.alvator.report2.{IPipelineFactory, PipelineFactory, RenderException}
import com.alvator.report2.runtime.{IReportEngine, ReportEngineFactory}
import com.alvator.report2.runtime.test.RuntimeTester
import com.alvator.repository.BasicRepository
import com.alvator.task.{ITask, ITaskManager}
import com.alvator.v2.repository.Repository
import org.apache.log4j.MDC
import org.junit.{Before, Test}
import org.junit.Assert._

/**
 * ReportEngineFactory.init checks the licence and no licence is made, so init is tried in a child
 * JVM; everything else runs on the engine, admin and configurator objects themselves, with the
 * services registered that init would register.
 */
class RuntimeTest {
  private val example = new File("examples/report-runtime").getAbsoluteFile

  @Before def services() {
    Elixir.register(classOf[Repository], classOf[BasicRepository])
    Elixir.register(classOf[IPipelineFactory], classOf[PipelineFactory])
    // These limits are static, so they are set again for each test; the suite run, for one, leaves
    // the queue limit at 4.
    ReportRuntime.MAX_RENDER_COUNT = 1; ReportRuntime.MAX_QUEUE_COUNT = 5
    val admin = new ReportAdminImpl
    admin.getFileSystems.foreach(admin.removeFileSystem)
    admin.addLocalFileSystem("example", new File(example, "repository").getPath)
  }

  // an object as it is before its constructor runs: the runtime's constructor is the licence check
  private def bare[T](cls: Class[T]): T = {
    // theUnsafe is read by reflection, and allocateInstance gives an instance with every field at
    // its default and no constructor or initializer run.
    val f = classOf[sun.misc.Unsafe].getDeclaredField("theUnsafe"); f.setAccessible(true)
    cls.cast(f.get(null).asInstanceOf[sun.misc.Unsafe].allocateInstance(cls))
  }

  /**
   * Copies the suite file and the one report into a fresh temp folder, so whatever a run writes
   * lands there and not in the examples tree.
   */
  private def copySuite(): File = {
    val dir = Files.createTempDirectory("suite").toFile
    Files.copy(new File(example, "testsuite.xml").toPath, new File(dir, "testsuite.xml").toPath)
    new File(dir, "repository").mkdir()
    Files.copy(new File(example, "repository/sales.rml").toPath, new File(dir, "repository/sales.rml").toPath)
    dir
  }

  @Test def initRefusesWithoutALicence() {
    val dir = copySuite()
    val java = Paths.get(System.getProperty("java.home"), "bin", "java").toString
    // The child runs this JVM's java with the same class path, in the copied folder, with stderr
    // merged into stdout so one log holds all output.
    val p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), classOf[RuntimeTester].getName)
      .directory(dir).redirectErrorStream(true).start()
    // The log is read to its end before waitFor, so the child cannot stall on a full output pipe;
    // it must then exit with 255 and leave no out folder.
    val log = scala.io.Source.fromInputStream(p.getInputStream).mkString
    assertEquals(log, 255, p.waitFor())
    assertTrue(log, log.contains("License Error"))
    assertFalse(new File(dir, "out").exists)
  }

  @Test def adminListsAndRemovesFileSystems() {
    val admin = new ReportAdminImpl
    assertArrayEquals(Array[AnyRef]("example"), admin.getFileSystems.asInstanceOf[Array[AnyRef]])
    assertArrayEquals(Array[AnyRef]("/example/sales.rml"), admin.getReportNames("example").asInstanceOf[Array[AnyRef]])
    val engine = new ReportEngineImpl
    // The engine sees the file system the admin added, since that file system's root has sales.rml
    // as its first child.
    assertEquals("sales.rml", engine.getFileSystem("example").getRoot.getChildren()(0).getName)
    admin.removeFileSystem("example")
    assertEquals(0, admin.getFileSystems.length)
  }

  private def render(engine: IReportEngine, mime: String) = {
    val out = new ByteArrayOutputStream
    val info = engine.renderReport(engine.getRawReport("/example/sales.rml"), mime, out, Collections.emptyMap[String, String])
    (info, out.toByteArray)
  }

  @Test def reportRendersToEachTypeFromItsOwnRecords() {
    val engine = new ReportEngineImpl
    for (mime <- RuntimeTester.MIME_TYPES) {
      val (info, bytes) = render(engine, mime)
      // For every MIME type the info must give status 1, a byte size equal to the bytes written,
      // and 4 records.
      assertEquals(mime, 1, info.getInteger("status-code"))
      assertEquals(mime, bytes.length.toLong, info.getLong("byte-size"))
      assertEquals(mime, 4, info.getInteger("record-count"))
    }
    val csv = new String(render(engine, "text/csv")._2, "UTF-8")
    assertTrue(csv, csv.contains("South") && csv.contains("1530.25"))
    val xml = new String(render(engine, "text/xml")._2, "UTF-8")
    assertTrue(xml, xml.contains("North"))
    val sheet = jxl.Workbook.getWorkbook(new ByteArrayInputStream(render(engine, "application/vnd.ms-excel")._2)).getSheet(0)
    assertEquals("South", sheet.getCell(0, sheet.getRows - 1).getContents)
    // The "application/pdf" output is read as UTF-8 lines: one tab-separated header and one line
    // for each of the 4 records, so 5 lines.
    val text = new String(render(engine, "application/pdf")._2, "UTF-8").split("\n")
    assertEquals("region\tquarter\tamount", text(0))
    assertEquals(5, text.length)
  }

  @Test def runtimeTesterSuiteRunsBehindTheCheck() {
    // the tester as its constructor would leave it, without the constructor's init
    val dir = copySuite()
    val suite = new File(dir, "testsuite.xml")
    val xml = new String(Files.readAllBytes(suite.toPath), "UTF-8")
      .replace("\"out\"", "\"" + new File(dir, "out") + "\"").replace("\"repository\"", "\"" + new File(dir, "repository") + "\"")
    Files.write(suite.toPath, xml.getBytes("UTF-8"))
    // A constructor-less ReportRuntime goes into the factory's static m_Runtime, and an engine and
    // admin are put into the bare tester's fields.
    val rt = classOf[ReportEngineFactory].getDeclaredField("m_Runtime"); rt.setAccessible(true); rt.set(null, bare(classOf[ReportRuntime]))
    val tester = bare(classOf[RuntimeTester])
    for ((n, v) <- Seq("m_ReportEngine" -> new ReportEngineImpl, "m_ReportAdmin" -> new ReportAdminImpl)) {
      val fld = classOf[RuntimeTester].getDeclaredField(n); fld.setAccessible(true); fld.set(tester, v)
    }
    tester.test(suite.getPath)
    for (ext <- RuntimeTester.EXTENSIONS) assertTrue(ext, new File(dir, "out/example/sales" + ext).length > 0)
    // After the suite the render limit is still 1, and the queue limit has gone from the 5 set in
    // services to 4.
    assertEquals(1, ReportRuntime.MAX_RENDER_COUNT)
    assertEquals(4, ReportRuntime.MAX_QUEUE_COUNT)
  }

  @Test def fullQueueRefusesAndLimitsOnlyGoDown() {
    val conf = bare(classOf[ReportRuntime])
    // A request to raise the render limit from 1 to 4 is ignored, while lowering the queue limit
    // from 5 to 3 takes effect. With the queue limit at 0, a render returns STATUS_QUEUE_FULL as
    // its status rather than throwing.
    conf.setMaxRenderCount(4)
    assertEquals(1, conf.getMaxRenderCount)
    conf.setMaxQueueCount(3)
    assertEquals(3, conf.getMaxQueueCount)
    conf.setMaxQueueCount(0)
    assertEquals(ReportEngineImpl.STATUS_QUEUE_FULL, render(new ReportEngineImpl, "text/csv")._1.getInteger("status-code"))
  }

  @Test def interruptedWaitGivesBackNeitherSlotNorQueuePlace() {
    // There is no render slot and the interrupt flag is set, so the render waits and is
    // interrupted. After the RenderException, both throttle counts must be back at 0.
    ReportRuntime.MAX_RENDER_COUNT = 0
    Thread.currentThread.interrupt()
    try { render(new ReportEngineImpl, "text/csv"); fail() } catch { case _: RenderException => }
    assertEquals(0, ReportRuntime.m_RenderThrottle.getRenderCount)
    assertEquals(0, ReportRuntime.m_RenderThrottle.getQueueCount)
  }

  @Test def missingDataSourceFailsItsTaskAndClearsTheLogTag() {
    val failed = new java.util.ArrayList[ITask]
    // This manager records every failed task. Each _generateData overload, one to a named store
    // and one to a stream, must throw DataException for the missing .ds and report one failure, so
    // 2 in all.
    Elixir.registerInstance(classOf[ITaskManager], new ITaskManager {
      def addTask(t: ITask) {}
      def taskFinished(t: ITask) {}
      def taskFailed(t: ITask) { failed.add(t) }
    })
    // The finally clears the ITaskManager registration, so later tests never reach this recording
    // manager.
    try {
      val engine = new ReportEngineImpl
      try { engine._generateData("/example/none.ds", "store", Collections.emptyMap[String, String]); fail() }
      catch { case _: DataException => }
      try { engine._generateData("/example/none.ds", new ByteArrayOutputStream, Collections.emptyMap[String, String]); fail() }
      catch { case _: DataException => }
      assertEquals(2, failed.size)
      assertNull(MDC.get("task"))
    } finally Elixir.registerInstance(classOf[ITaskManager], null)
  }
}
