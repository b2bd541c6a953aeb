package com.alvator.ensemble.wizard

import java.awt.{Component, Container, Point}
import java.io.File
import java.lang.reflect.{InvocationHandler, Method, Proxy}
import java.nio.file.Files
import javax.swing._

import com.alvator.arch.{DesignerSession, Elixir, ElixirFrame}
import com.alvator.canvas.graph.RelType
import com.alvator.data2.{DataType, DefaultPushContext}
import com.alvator.data2.olap.CubeDataSource
import com.alvator.data2.datasource.composite.{CompositeDataSource, DataStore}
import com.alvator.data2.datasource.filter.When
import com.alvator.ensemble.CommandLine
import com.alvator.ensemble.canvas._
import com.alvator.ensemble.cube.{BasicCubeCanvas, CubeViewer, DefaultCubePresentation}
import com.alvator.ensemble.ds.{DSPanel, DSUtil, DataTable}
import com.alvator.ui.wizard.{IWizard, IWizardContainer, IWizardPage}
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._
import scala.collection.mutable.ListBuffer

/**
 * A node's property wizard opened from the canvas (showProperties), its pages filled as a user
 * would in the wizard dialog and finished; the saved composite then loads its [Result] in the Data
 * tab and runs from the command line into a CSV store.
 */
class NodeWizardsTest {
  def all(c: Component): Seq[Component] = c +: (c match {
    case k: Container => k.getComponents.toSeq.flatMap(all)
    case _ => Seq()
  })

  /** The field beside the label of that text on a user property page. */
  def field(page: Component, label: String): JTextField = {
    val cs = all(page)
    cs.drop(cs.indexWhere { case l: JLabel => l.getText == label; case _ => false }).collectFirst { case t: JTextField => t }.get
  }

  /** Adds a row with the page's Add button and sets its cells as a user picks or types them. */
  def row(page: Component, values: AnyRef*) {
    all(page).collectFirst { case b: JButton if b.getName == "add" => b }.get.doClick()
    val t = all(page).collectFirst { case t: JTable => t }.get
    for ((v, i) <- values.zipWithIndex) t.setValueAt(v, t.getRowCount - 1, i)
  }

  def await(done: => Boolean) {
    val end = System.currentTimeMillis + 20000
    while (!done && System.currentTimeMillis < end) Thread.sleep(50)
    SwingUtilities.invokeAndWait(new Runnable { def run() {} })
    assertTrue(done)
  }

  /**
   * The frame the canvas shows wizards in: each page is shown as Next does, `drive` fills it, and
   * Finish is pressed; a parameter prompt is answered with `answer`.
   */
  def frame(drive: PartialFunction[(String, Component), Unit], answer: String, prompts: ListBuffer[String]) =
    Elixir.registerInstance(classOf[ElixirFrame], Proxy.newProxyInstance(getClass.getClassLoader,
      Array[Class[_]](classOf[ElixirFrame]), new InvocationHandler {
        def invoke(p: AnyRef, m: Method, args: Array[AnyRef]): AnyRef = {
          if (m.getName == "showWizard") {
            val w = args(0).asInstanceOf[IWizard]
            var page: IWizardPage = w.getStartingPage
            w.setContainer(Proxy.newProxyInstance(getClass.getClassLoader, Array[Class[_]](classOf[IWizardContainer]),
              new InvocationHandler {
                def invoke(p: AnyRef, m: Method, args: Array[AnyRef]): AnyRef = if (m.getName == "getCurrentPage") page else null
              }).asInstanceOf[IWizardContainer])
            if (w.isInstanceOf[ParameterUI]) {
              val f = all(page.getComponent).collectFirst { case t: JTextField => t }.get
              prompts += all(page.getComponent).collectFirst { case l: JLabel => l.getText }.get
              f.setText(answer)
            }
            else while (page.getNextPage != null) {
              page = page.getNextPage
              page.setVisible(true)
              drive.applyOrElse((page.getName, page.getComponent), (_: (String, Component)) => ())
            }
            assertTrue(w.canFinish)
            if (w.performFinish()) w.setFinished(true)
          }
          null
        }
      }).asInstanceOf[ElixirFrame])

  val sales = "Region,Product,Qty,Price\nEast,Apples,3,1.5\nWest,Pears,7,2.25\nEast,Plums,12,0.8\nNorth,Figs,2,4.0\nEast,Grapes,5,3.1\n"

  /**
   * Sales, and regions into a join's secondary input, feed the node made by `node`, which feeds
   * the result and the CSV store "Out"; the node's wizard is driven (and reopened and finished
   * unchanged), then [Result] is loaded in the
   * Data tab and the store generated from the command line (parameter Region = `answer`).
   * Returns the Data tab's rows, the store's file and the parameter prompts.
   */
  def run(node: InOutGO, in: String, drive: PartialFunction[(String, Component), Unit], answer: String = "") = {
    val s = new DesignerSession
    s.csvDataSource("sales", sales, DataType.STRING, DataType.STRING, DataType.LONG, DataType.DOUBLE)
    s.csvDataSource("regions", "Region,Manager\nEast,Ann\nWest,Bob\n", DataType.STRING, DataType.STRING)
    val (flow, d, result) = s.newFlow()
    def add[T <: InOutGO](go: T, y: Int): T = { go.setPoint(new Point(50, y)); d.connectTo(go, RelType.Owns); go }
    def link(from: InOutGO, to: InOutGO, in: String) {
      val l = new DataFlowGO
      d.connectTo(l, RelType.Owns)
      l.setStart(from, from.getOut("data").getTip)
      l.setStop(to, to.getIn(in).getTip)
    }
    def source(name: String) = { val g = add(new DataSourceGO, 50); g.setText(name); g.setUserProperty("DataSource", "/repo/data/" + name + ".ds"); g }
    add(node, 150)
    link(source("sales"), node, in)
    if (node.isInstanceOf[JoinGO]) link(source("regions"), node, "secondary")
    val store = add(new DataStoreGO, 250)
    store.setText("Out"); store.setType(DataStore.TYPE_CSV)
    store.setUserProperty("CSV_URL", "repository:/repo/data/out.csv")
    link(node, result, "result")
    link(node, store, "save")
    val prompts = ListBuffer[String]()
    frame(drive, answer, prompts)
    node.showProperties()
    // opened again on what it set and finished unchanged
    frame(PartialFunction.empty, answer, prompts)
    node.showProperties()
    DSUtil.save(s.folder.createData("flow.ds"), flow)

    val fo = s.get("flow.ds")
    fo.setAttribute("DataSource", null)
    val panel = new DSPanel(fo)
    val t = panel.getDataTable
    t.getComponents.collectFirst { case b: JToolBar => b }.get.getComponents
      .collect { case b: AbstractButton if b.getAction != null => b.getAction }
      .find(_.getClass.getSimpleName == "LoadAction").get.actionPerformed(null)
    val m = t.getModel
    await(m.getRowCount > 0)
    val tab = (0 until m.getRowCount).map(r => (0 until m.getColumnCount).map(m.getValueAt(r, _)).mkString(",") + "\n").mkString

    val cl = new CommandLine
    cl.setRepositoryPath(s.root.getPath)
    cl.setDataSource("/repo/data/flow.ds"); cl.setDataStore("Out")
    cl.setParameters(Map("Region" -> answer).asJava)
    cl.execute()
    val out = new String(Files.readAllBytes(new File(s.root, "data/out.csv").toPath), "UTF-8").replace("\r\n", "\n")
    assertEquals(List(), s.errors.toList)
    (s, panel, tab, out, prompts.toList)
  }

  def body(csv: String) = csv.substring(csv.indexOf('\n') + 1)

  @Test def aSortWizardSortsByTwoKeys() {
    val (_, _, tab, out, _) = run(new SortGO, "data", {
      case ("Sort", c) => row(c, "Region", SortNode.ASCENDING); row(c, "Qty", SortNode.DESCENDING)
    })
    val sorted = "Region,Product,Qty,Price\nEast,Plums,12,0.8\nEast,Grapes,5,3.1\nEast,Apples,3,1.5\nNorth,Figs,2,4.0\nWest,Pears,7,2.25\n"
    assertEquals(sorted, out)
    assertEquals(body(sorted), tab)
  }

  @Test def aFilterWizardKeepsTheRowsOfItsConditionsAndLoadAsksForItsParameter() {
    val (_, _, tab, out, prompts) = run(new FilterGO, "filter", {
      case ("Filter", c) =>
        row(c, "0", "Region", When.EQUALS, "${Region}"); row(c, "0", "Qty", When.MORE_THAN, "4")
        row(c, "0", "Product", When.NOT_EQUALS, "Plums"); row(c, "1", "Product", When.MATCHES, "F.*")
    }, "East")
    val kept = "Region,Product,Qty,Price\nNorth,Figs,2,4.0\nEast,Grapes,5,3.1\n"
    assertEquals(kept, out)
    assertEquals(body(kept), tab)
    assertEquals(List("Region"), prompts)
  }

  @Test def aJoinWizardJoinsOnItsKey() {
    val (_, _, tab, out, _) = run(new JoinGO, "primary", { case ("Join", c) => row(c, "Region", "Region") })
    val joined = "Region,Product,Qty,Price,Manager\nEast,Apples,3,1.5,Ann\nWest,Pears,7,2.25,Bob\nEast,Plums,12,0.8,Ann\nNorth,Figs,2,4.0,\nEast,Grapes,5,3.1,Ann\n"
    assertEquals(joined, out)
    assertEquals(body(joined), tab)
  }

  @Test def aDerivativeWizardAddsAComputedColumn() {
    val (_, _, tab, out, _) = run(new DerivativeGO, "base", { case ("Derivative", c) => row(c, "Total", DataType.DOUBLE, "Qty * 2") })
    val derived = "Region,Product,Qty,Price,Total\nEast,Apples,3,1.5,6.0\nWest,Pears,7,2.25,14.0\nEast,Plums,12,0.8,24.0\nNorth,Figs,2,4.0,4.0\nEast,Grapes,5,3.1,10.0\n"
    assertEquals(derived, out)
    assertEquals(body(derived), tab)
  }

  @Test def aCubeWizardsMeasureOpensInViewCubeWithItsTotals() {
    val (_, panel, tab, out, _) = run(new CubeGO, "data", {
      case ("UserPropertyPage", c) => field(c, "Cube Row").setText("Area")
      case ("CubeMeasures", c) => row(c, "Qty", "Sum", "")
      case ("CubeDimensions", c) => row(c, "Area", "Region")
    })
    val cube = "Region,/Sum of Qty\nEast,20.0\nNorth,2.0\nWest,7.0\n"
    assertEquals(cube, out)
    assertEquals(body(cube), tab)
    // View Cube's viewer, as CompositeDSPanelTest builds it behind the licence, on the cube's
    // loaded records: the sums of the regions
    val loaded = panel.getDataSource.asInstanceOf[CompositeDataSource]
    loaded.rebuildFromDiagram()
    val src = loaded.getDataSource(loaded.getDiagram.getChildGOs.asScala.collectFirst { case g: CubeGO => g }.get).asInstanceOf[CubeDataSource]
    src.setKeepRecords(true)
    com.alvator.data2.DataTable.build(src)
    val viewer = new CubeViewer(new DefaultPushContext, loaded, src, new DefaultCubePresentation)
    val m = all(viewer).collectFirst { case c: BasicCubeCanvas => c.getDataSheet.getModel }.get
    await(m.getValueAt(0, 0) != null)
    assertEquals(List(20.0, 2.0, 7.0), (0 until m.getRowCount).map(m.getValueAt(_, 0)).toList)
  }
}
