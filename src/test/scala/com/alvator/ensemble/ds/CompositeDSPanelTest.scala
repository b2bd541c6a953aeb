/*
 * Builds composites on a DesignerSession the way the canvas does: graph objects are owned by the
 * flow's diagram, and links join a node's Out to another node's In. Each composite is saved with
 * DSUtil and reopened in a DSPanel. The first test checks that the reopened composite keeps its
 * node types, properties, script and data, and that its designer panels, node wizard and cube
 * viewer can be built. The second deletes the CSV under the source and checks that View Cube fails
 * with one error and leaves the script scope unchanged.
 */
package com.alvator.ensemble.ds

import java.awt.Point
import java.io.File
import java.lang.reflect.{InvocationHandler, Method, Proxy}
import javax.swing.JTabbedPane

import com.alvator.arch.{DesignerSession, Elixir, IViewModel}
import com.alvator.canvas.graph.RelType
import com.alvator.data2.{DataTable => Records, DataType, DefaultPushContext}
import com.alvator.data2.datasource.composite.CompositeDataSource
import com.alvator.data2.olap.CubeDataSource
import com.alvator.ensemble.canvas.{CanvasPanel, CubeGO, DataFlowGO, DataSourceGO, ResultGO}
import com.alvator.ensemble.canvas.action.ViewCubeListener
import com.alvator.ensemble.cube.{CubeViewer, DefaultCubePresentation}
import com.alvator.ensemble.wizard.datasource.DataSourceGOWizard
import com.alvator.js.JavaScriptEngine
import org.junit.Test
import org.junit.Assert._

import scala.collection.JavaConverters._

class CompositeDSPanelTest {
  @Test def aCompositeDrawnOnTheCanvasSavesAndReopensWithItsNodesScriptAndData() {
    val s = new DesignerSession
    s.csvDataSource("sales", "region,amount\nNorth,10\nSouth,20\n", DataType.STRING, DataType.LONG)

    // drawn as on the designer's canvas: the new canvas holds the result node; a data source node
    // is dropped and a flow drawn from it to the result
    val (flow, d, result) = s.newFlow()
    val src = new DataSourceGO
    src.setText("sales"); src.setUserProperty("DataSource", "/repo/data/sales.ds"); src.setPoint(new Point(50, 50))
    d.connectTo(src, RelType.Owns)
    // and a cube counting the amounts by region
    val cube = new CubeGO
    cube.setPoint(new Point(50, 200)); cube.setUserProperty("Cube_Row", "region"); cube.setUserProperty("Cube_Column", "")
    cube.addMeasure("amount", "Count", "Count of amount")
    d.connectTo(cube, RelType.Owns)
    // One link runs from the source's data Out to the result's result In, and another to the
    // cube's data In; each link is owned by the diagram before its ends are set.
    for ((to, in) <- Seq(result -> "result", cube -> "data")) {
      val link = new DataFlowGO
      d.connectTo(link, RelType.Owns)
      link.setStart(src, src.getOut("data").getTip)
      link.setStop(to, to.getIn(in).getTip)
    }
    flow.setJavaScript("var rate = 2;")
    DSUtil.save(s.folder.createData("flow.ds"), flow)

    val fo = s.get("flow.ds")
    // The DataSource attribute is cleared before the panel opens the file, and the assertNotSame
    // below confirms that the panel's composite is a different object from flow.
    fo.setAttribute("DataSource", null)
    val panel = new DSPanel(fo)
    val tabs = panel.getComponent.asInstanceOf[JTabbedPane]
    assertEquals(List("Data"), (0 until tabs.getTabCount).map(tabs.getTitleAt).toList)
    val loaded = panel.getDataSource.asInstanceOf[CompositeDataSource]
    assertNotSame(flow, loaded)
    val nodes = loaded.getDiagram.getChildGOs.asScala
    assertEquals(Set("DataSourceGO", "ResultGO", "CubeGO", "DataFlowGO"), nodes.map(_.getClass.getSimpleName).toSet)
    val node = nodes.collectFirst { case g: DataSourceGO => g }.get
    assertEquals("/repo/data/sales.ds", node.getUserProperty("DataSource"))
    // Building the composite's records runs the source through to the result, giving the CSV rows
    // in file order.
    assertEquals(List("North", "South"), Records.build(loaded).getRecords.map(_.getData(0)).toList)

    // the designer and script tabs that the licence adds, a node's property wizard, the cube viewer
    assertSame(loaded.getDiagram, new CanvasPanel(loaded).getDiagram)
    assertEquals("var rate = 2;", new ScriptPanel(loaded).getScript)
    assertNotNull(new DataSourceGOWizard(node).getStartingPage.getComponent)
    // getDataSource maps a node to the data source the composite builds for it, which for a CubeGO
    // is a CubeDataSource.
    val cubeSource = loaded.getDataSource(nodes.collectFirst { case g: CubeGO => g }.get).asInstanceOf[CubeDataSource]
    cubeSource.setKeepRecords(true) // as "View Cube" sets it on its copy
    assertNotNull(new CubeViewer(new DefaultPushContext, loaded, cubeSource, new DefaultCubePresentation))
  }

  @Test def viewCubeOverAMissingFileLeavesTheScriptScopeAsItWas() {
    val s = new DesignerSession
    s.csvDataSource("sales", "region,amount\nNorth,10\n", DataType.STRING, DataType.LONG)
    val (flow, d, _) = s.newFlow()
    val src = new DataSourceGO
    src.setText("sales"); src.setUserProperty("DataSource", "/repo/data/sales.ds")
    d.connectTo(src, RelType.Owns)
    val cube = new CubeGO
    cube.setUserProperty("Cube_Row", "region"); cube.setUserProperty("Cube_Column", "")
    cube.addMeasure("amount", "Count", "Count of amount")
    d.connectTo(cube, RelType.Owns)
    val link = new DataFlowGO
    d.connectTo(link, RelType.Owns)
    link.setStart(src, src.getOut("data").getTip); link.setStop(cube, cube.getIn("data").getTip)
    DSUtil.save(s.folder.createData("flow.ds"), flow)
    val panel = new DSPanel(s.get("flow.ds"))
    // The proxy IViewModel answers getCurrentView with this panel and null for every other method,
    // so code asking for the current view finds this composite.
    Elixir.registerInstance(classOf[IViewModel], Proxy.newProxyInstance(getClass.getClassLoader, Array[Class[_]](classOf[IViewModel]),
      new InvocationHandler {
        def invoke(p: AnyRef, m: Method, a: Array[AnyRef]): AnyRef = if (m.getName == "getCurrentView") panel else null
      }).asInstanceOf[IViewModel])
    // the CSV under the data source is gone by the time the user asks to view the cube
    new File(s.root, "data/sales.csv").delete()
    // The scope is captured before the action, so the identity check afterwards shows that the
    // failed action put back the very same scope.
    val engine = JavaScriptEngine.getInstance
    val scope = engine.getScope
    val node = panel.getDataSource.asInstanceOf[CompositeDataSource].getDiagram.getChildGOs.asScala.collectFirst { case g: CubeGO => g }.get
    // construct gives null when the cube cannot be built, and the failure is reported as exactly
    // one session error.
    assertNull(new ViewCubeListener(node).construct())
    assertEquals(1, s.errors.size)
    assertSame(scope, engine.getScope)
  }
}
