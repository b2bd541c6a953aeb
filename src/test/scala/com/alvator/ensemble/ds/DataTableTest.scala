/*
 * Drives the Data tab's DataTable through its toolbar actions and methods on a DesignerSession. It
 * loads a text source, saves that data as a new .ds through the private doSave, views one node of
 * a composite, and generates the composite's CSV store; a proxy frame answers the file-name
 * prompt. A second test loads an endless source under a registered WorkerManager and stops it by
 * interrupting the worker. Loads run on workers, so each step polls with await before it reads the
 * table model.
 */
package com.alvator.ensemble.ds

import java.awt.{Component, Container, Point}
import java.lang.reflect.{InvocationHandler, Method, Proxy}
import java.io.File
import javax.swing.{AbstractButton, JComboBox, JToolBar, SwingUtilities}

import com.alvator.arch.{DesignerSession, Elixir, ElixirFrame}
import com.alvator.arch.worker.WorkerManager
import com.alvator.canvas.graph.RelType
import com.alvator.data2.{DataTable => Records, AbstractDataSource, DataListener, DataRecord, DataSchema, DataSourceDSL, DataType, IDataSource, PushContext}
import com.alvator.data2.datasource.composite.{CompositeDataSource, DataStore}
import com.alvator.ensemble.canvas.{DataFlowGO, DataSourceGO, DataStoreGO}
import com.alvator.ui.wizard.IWizard
import org.junit.Test
import org.junit.Assert._

import scala.collection.JavaConverters._
import scala.collection.mutable.ListBuffer

class DataTableTest {
  /**
   * Finds the toolbar among the table's components and returns the action of the first button
   * whose action class has the given simple name; .get throws if either is missing.
   */
  def action(t: DataTable, name: String) = t.getComponents.collectFirst { case b: JToolBar => b }.get
    .getComponents.collect { case b: AbstractButton if b.getAction != null => b.getAction }
    .find(_.getClass.getSimpleName == name).get

  /**
   * Polls every 50 ms for up to 20 seconds, then flushes the Swing event queue with an empty
   * invokeAndWait so that updates posted to the table are applied before the final assert.
   */
  def await(done: => Boolean) {
    val end = System.currentTimeMillis + 20000
    while (!done && System.currentTimeMillis < end) Thread.sleep(50)
    SwingUtilities.invokeAndWait(new Runnable { def run() {} })
    assertTrue(done)
  }

  /**
   * Depth-first list of a component followed by all its descendants.
   */
  def find(c: Component): Seq[Component] = c +: (c match {
    case p: Container => p.getComponents.toSeq.flatMap(find)
    case _ => Seq()
  })

  /**
   * Values of the first column across every row of the table model.
   */
  def column(t: DataTable) = (0 until t.getModel.getRowCount).map(t.getModel.getValueAt(_, 0)).toList

  @Test def theDataTabLoadsViewsGeneratesAndSaves() {
    val s = new DesignerSession
    s.csvDataSource("sales", "region,amount\nNorth,10\nSouth,20\n", DataType.STRING, DataType.LONG)

    // Load: the records of the text source fill the table
    val plain = new DSPanel(s.get("sales.ds")).getDataTable
    action(plain, "LoadAction").actionPerformed(null)
    await(plain.getModel.getRowCount == 2)
    assertEquals(List("North", "South"), column(plain))

    // Save As a data source: the new .ds in the repository loads with the rows
    val ds = plain.getModel.getDataSource
    // doSave is private and is invoked with a null target, so it is static; the last argument is
    // the description of the save dialog's file filter at index 3.
    val m = classOf[DataTable].getDeclaredMethod("doSave", classOf[IDataSource], classOf[java.util.Map[_, _]], classOf[File], classOf[String])
    m.setAccessible(true)
    // The target is given without an extension, and the check below reads copy.ds from the
    // repository.
    m.invoke(null, ds, new java.util.HashMap[String, String], new File(s.root, "data/copy"),
      DataTable.getFileSaveDialog.getChoosableFileFilters()(3).getDescription)
    assertEquals(List("North", "South"), Records.build(DSUtil.load(s.get("copy.ds"))).getRecords.map(_.getData(0)).toList)

    // a composite: the source feeds the result and a CSV store
    val (flow, d, result) = s.newFlow()
    val src = new DataSourceGO
    src.setText("sales"); src.setUserProperty("DataSource", "/repo/data/sales.ds"); src.setPoint(new Point(50, 50))
    d.connectTo(src, RelType.Owns)
    val store = new DataStoreGO
    store.setText("out"); store.setPoint(new Point(50, 200)); store.setType(DataStore.TYPE_CSV)
    // The ${...} part of the URL is filled in when the store is generated, which is why the file
    // awaited below is data/South.csv.
    store.setUserProperty("CSV_URL", "repository:/repo/data/${file#lookup(/repo/data/sales.ds,region)#[last]}.csv")
    d.connectTo(store, RelType.Owns)
    for ((to, in) <- Seq(result -> "result", store -> "save")) {
      val link = new DataFlowGO
      d.connectTo(link, RelType.Owns)
      link.setStart(src, src.getOut("data").getTip)
      link.setStop(to, to.getIn(in).getTip)
    }
    DSUtil.save(s.folder.createData("flow.ds"), flow)
    val fo = s.get("flow.ds")
    fo.setAttribute("DataSource", null)
    val panel = new DSPanel(fo)
    val t = panel.getDataTable
    val loaded = panel.getDataSource.asInstanceOf[CompositeDataSource]

    // View a node's data
    val node = loaded.getDiagram.getChildGOs.asScala.collectFirst { case g: DataSourceGO => g }.get
    t.view(node, loaded.getDataSource(node), new DataSourceDSL(loaded))
    await(t.getModel.getRowCount == 2)
    assertEquals(List("North", "South"), column(t))

    // Generate the CSV store chosen in the combo: its file name is asked for, the prompt offers the
    // regions looked up and is finished as the wizard dialog does, on its default (the last region)
    val prompts = ListBuffer[List[String]]()
    // The proxy frame acts only on showWizard: it records the items of the first combo box on the
    // wizard's starting page and finishes the wizard as its dialog would. Every call returns null.
    Elixir.registerInstance(classOf[ElixirFrame], Proxy.newProxyInstance(getClass.getClassLoader,
      Array[Class[_]](classOf[ElixirFrame]), new InvocationHandler {
        def invoke(p: AnyRef, m: Method, args: Array[AnyRef]): AnyRef = {
          if (m.getName == "showWizard") {
            val wiz = args(0).asInstanceOf[IWizard]
            val combo = find(wiz.getStartingPage.getComponent).collectFirst { case c: JComboBox[_] => c }.get
            prompts += (0 until combo.getItemCount).map(combo.getItemAt(_).toString).toList
            if (wiz.performFinish()) wiz.setFinished(true)
          }
          null
        }
      }).asInstanceOf[ElixirFrame])
    val out = new File(s.root, "data/South.csv")
    // The combo is set to the composite's only store, the CSV one, which is the store Generate
    // acts on.
    t.m_DataStores.setSelectedItem(loaded.getDataStores.asScala.head)
    action(t, "GenerateAction").actionPerformed(null)
    // The wait covers both the file existing and it already holding South, so the read below does
    // not see a file that is only partly written.
    await(out.exists && new String(java.nio.file.Files.readAllBytes(out.toPath), "UTF-8").contains("South"))
    assertEquals(List("region,amount", "North,10", "South,20"),
      new String(java.nio.file.Files.readAllBytes(out.toPath), "UTF-8").split("\r?\n").toList)
    assertEquals(List(List("North", "South")), prompts.toList)
    assertEquals(List(), s.errors.toList)
  }

  @Test def aLongLoadStopsWhenItsWorkerIsInterrupted() {
    val s = new DesignerSession
    s.csvDataSource("sales", "region\nNorth\n", DataType.STRING)
    val workers = new WorkerManager
    Elixir.registerInstance(classOf[WorkerManager], workers)
    // One LONG column, n; the endless source pushes 0, 1, 2 and so on until processRecord returns
    // false, which is the only way its pushTo ends.
    val schema = new DataSchema(true, Array("n"), Array(DataType.LONG))
    val endless = new AbstractDataSource {
      def getName = "endless"; def getDescription = ""; def getType = "Data"; def getSchema = schema
      def pushTo(cxt: PushContext, dl: DataListener) {
        dl.startData(this)
        var i = 0L
        while (dl.processRecord(new DataRecord(schema, Array[AnyRef](Long.box(i))))) i += 1
        dl.endData(this)
      }
    }
    val t = new DataTable(new DSPanel(s.get("sales.ds")), endless)
    // With Count All Records set, the model holds 500 rows while the total keeps counting, as the
    // final check allows.
    t.m_CountAllRecords.setSelected(true)
    action(t, "LoadAction").actionPerformed(null)
    await(workers.getWorkers.size == 1 && t.getModel.getRowCount == 500)
    // on the event thread, as a Stop in the designer: interrupt refreshes the table
    SwingUtilities.invokeAndWait(new Runnable { def run() { workers.getWorkers.get(0).interrupt() } })
    await(workers.getWorkers.isEmpty)
    // The exact total depends on when the interrupt landed, so only the lower bound of 500 is
    // checked.
    assertTrue(t.getModel.getTotalRowCount >= 500)
  }
}
