/*
 * Builds one composite per node type on a copy of the example repository, runs it through
 * CommandLine into a CSV store named Out, and compares the CSV text written. A Flow owns one temp
 * repository, the command-line services that resolve repository: paths, a saved Regions source,
 * and a diagram that add, node and link attach objects to. run must be called last, because it
 * adds the store, saves the composite and executes it. A second test checks that a cache node
 * replays its rows.
 */
package com.alvator.ensemble.ds

import java.awt.Point
import java.io.File
import java.nio.file.Files

import com.alvator.arch.Elixir
import com.alvator.canvas.graph.RelType
import com.alvator.canvas.corego.Diagram
import com.alvator.data2.{DataSchema, DataType}
import com.alvator.data2.datasource.composite.CompositeDataSource
import com.alvator.data2.datasource.filter.When
import com.alvator.data2.datasource.processor.remdup.DuplicateNode
import com.alvator.data2.datasource.text.{SeparatedTextDataDefinition, TextDataSource}
import com.alvator.ensemble.CommandLine
import com.alvator.ensemble.canvas._
import com.alvator.ensemble.wizard.cube.{CubeGOWrapper, CubeWizard}
import com.alvator.ensemble.canvas.sub.{InputGO, OutputGO, SubCompositeDiagram, SubEnsemblePolicy, SubGO}
import com.alvator.v2.repository.Repository
import org.junit.Assert._
import org.junit.Test

/**
 * Each node type in a composite drawn in code as the canvas and the node wizards draw it (the
 * example's Sales source, the node, a CSV store "Out"), saved with DSUtil and run through the
 * command line into the store.
 */
class FlowNodesTest {
  class Flow {
    /**
     * The .ds paths used below all start with /ensemble, hence the folder name.
     */
    val root = new File(Files.createTempDirectory("flow").toFile, "ensemble")
    root.mkdir()
    for (f <- new File("examples/ensemble").listFiles if f.isFile)
      Files.copy(f.toPath, new File(root, f.getName).toPath)
    Files.write(new File(root, "regions.csv").toPath, "Region,Manager\nEast,Ann\nWest,Bob\n".getBytes("UTF-8"))
    // the command line's services, to save the .ds files in its repository
    new CommandLine().setRepositoryPath(root.getPath)
    val folder = Elixir.get(classOf[Repository]).getFile("/ensemble")
    val regions = new TextDataSource
    regions.setEncoding("UTF-8"); regions.setFirstLineHeader(true)
    regions.setTextDataDefinition(new SeparatedTextDataDefinition)
    regions.setURL("repository:/ensemble/regions.csv")
    regions.setSchema(new DataSchema(true, Array("Region", "Manager"), Array(DataType.STRING, DataType.STRING)))
    regions.setName("Regions")
    DSUtil.save(folder.createData("Regions.ds"), regions)

    val flow = new CompositeDataSource
    flow.setName("Flow"); flow.setDescription("")
    new CanvasPanel(flow)
    val d = flow.getDiagram
    var x = 0

    /**
     * Each added node sits 100 pixels to the right of the previous one, counted across the
     * sub-diagram too, and is owned by the given diagram; the node is returned for chaining.
     */
    def add[T <: InOutGO](go: T, in: Diagram = d): T = {
      x += 100; go.setPoint(new Point(x, 50)); in.connectTo(go, RelType.Owns); go
    }
    def source(name: String) = { val g = add(new DataSourceGO); g.setUserProperty("DataSource", "/ensemble/" + name + ".ds"); g }
    def sales = source("Sales")
    /**
     * Links from's Out named out to to's In named in, owned by on, which is the diagram that holds
     * both ends, as the sub-flow case shows.
     */
    def link(from: InOutGO, to: InOutGO, in: String, out: String = "data", on: Diagram = d) = {
      val l = new DataFlowGO
      on.connectTo(l, RelType.Owns)
      l.setStart(from, from.getOut(out).getTip)
      l.setStop(to, to.getIn(in).getTip)
      l
    }
    /** g fed by one flow from `from` into its In `in`. */
    def node[T <: InOutGO](g: T, from: InOutGO, in: String = "data"): T = { add(g); link(from, g, in); g }

    /**
     * Adds the CSV store and links the last node into its save In, from the out port of a SubGO
     * and from data otherwise. It then saves Flow.ds, runs the Out store and returns the CSV text.
     */
    def run(last: InOutGO): String = {
      val store = add(new DataStoreGO)
      store.setText("Out")
      store.setUserProperty("DataStore_Type", "CSV File")
      store.setUserProperty("CSV_URL", "repository:/ensemble/out/out.csv")
      link(last, store, "save", if (last.isInstanceOf[SubGO]) "out" else "data")
      DSUtil.save(folder.createData("Flow.ds"), flow)
      CommandLine.main(Array(root.getPath, "/ensemble/Flow.ds", "Out"))
      out
    }
    def out = new String(Files.readAllBytes(new File(root, "out/out.csv").toPath), "UTF-8").replace("\r\n", "\n")
  }

  /**
   * Sales holds five rows in this order, as the Derivative case shows in full: East Apples 3, West
   * Pears 7, East Plums 12, North Figs 2, East Grapes 5.
   */
  val cases: Seq[(String, Flow => InOutGO, String)] = Seq(
    ("Sort", f => {
      val g = f.node(new SortGO, f.sales)
      g.addSort(new SortNode("Qty", SortNode.DESCENDING, "Each Value", "", null, "", false))
      // Sorting by Qty descending and cutting to the top three gives 12, 7 and 5.
      g.setUserProperty("Sort_Extract", "Top 3 Level 0")
      g
    }, "Region,Product,Qty,Price\nEast,Plums,12,0.8\nWest,Pears,7,2.25\nEast,Grapes,5,3.1\n"),
    ("Derivative", f => {
      val g = f.node(new DerivativeGO, f.sales, "base")
      // The node's script sets rate to 2, so Total is Qty times 2 as a double; for example, Plums
      // 12 gives 24.0.
      g.addDerivative("Total", DataType.DOUBLE, "Qty * rate", null)
      g.setUserProperty("Derivative_JavaScript", "var rate = 2;")
      g
    }, "Region,Product,Qty,Price,Total\nEast,Apples,3,1.5,6.0\nWest,Pears,7,2.25,14.0\nEast,Plums,12,0.8,24.0\nNorth,Figs,2,4.0,4.0\nEast,Grapes,5,3.1,10.0\n"),
    ("Join", f => {
      val g = f.node(new JoinGO, f.sales, "primary")
      f.link(f.source("Regions"), g, "secondary")
      // North has no row in Regions and still appears, with an empty Manager.
      g.addJoin("Region", "Region")
      g
    }, "Region,Product,Qty,Price,Manager\nEast,Apples,3,1.5,Ann\nWest,Pears,7,2.25,Bob\nEast,Plums,12,0.8,Ann\nNorth,Figs,2,4.0,\nEast,Grapes,5,3.1,Ann\n"),
    ("Concat", f => {
      val g = f.node(new ConcatGO, f.sales, ConcatGO.IN_NAME)
      f.link(f.source("Regions"), g, ConcatGO.IN_NAME)
      // The intersection keeps only the shared column, Region, and lists the five Sales rows
      // followed by the two Regions rows.
      g.setUserProperty("Concat_Type", "Intersection")
      g
    }, "Region\nEast\nWest\nEast\nNorth\nEast\nEast\nWest\n"),
    ("Cube", f => {
      val g = f.node(new CubeGO, f.sales)
      g.setUserProperty("Cube_Row", "Region"); g.setUserProperty("Cube_Column", "")
      g.addMeasure("Qty", "Sum", "")
      // finished with the other fields empty: rows in the default order, the schema kept for the filter after it
      new CubeWizard(new CubeGOWrapper(g)).performFinish()
      val filter = f.node(new FilterGO, g, "filter")
      // The cube sums Qty per region, East 3+12+5, North 2 and West 7, and the filter drops East.
      filter.setUserProperty("Filter_JavaScript", "Region != 'East'")
      filter
    }, "Region,/Sum of Qty\nNorth,2.0\nWest,7.0\n"),
    ("Filter", f => {
      val g = f.node(new FilterGO, f.sales, "filter")
      g.setUserProperty("Filter_JavaScript", "Qty > 4")
      g
    }, "Region,Product,Qty,Price\nWest,Pears,7,2.25\nEast,Plums,12,0.8\nEast,Grapes,5,3.1\n"),
    ("Parameters", f => {
      val filter = f.node(new FilterGO, f.sales, "filter")
      // Iterating over Regions runs the filter once per region row, East and then West, with
      // ${Region} set from that row, and appends the matches.
      filter.addFilter(0, "Region", When.EQUALS, "${Region}")
      val g = f.node(new ParametersGO, filter)
      f.link(f.source("Regions"), g, "params")
      g.setUserProperty("Parameter_Iterate", "Yes")
      g
    }, "Region,Product,Qty,Price\nEast,Apples,3,1.5\nEast,Plums,12,0.8\nEast,Grapes,5,3.1\nWest,Pears,7,2.25\n"),
    ("Processor", f => {
      val g = f.node(new ProcessorGO, f.sales)
      // Duplicates are judged on Region alone and the first row of each region is kept: Apples,
      // Pears and Figs.
      val n = new DuplicateNode(false, Array("Region"))
      g.setProcessorType(n.getProcessorType); g.setProcessorNode(n)
      g
    }, "Region,Product,Qty,Price\nEast,Apples,3,1.5\nWest,Pears,7,2.25\nNorth,Figs,2,4.0\n"),
    ("SubFlow", f => {
      val g = f.node(new SubGO, f.sales, "in")
      val sub = new SubCompositeDiagram(f.flow, "SubEnsemble", new SubEnsemblePolicy)
      val in = f.add(new InputGO, sub)
      val out = f.add(new OutputGO, sub)
      g.setSubDiagram(sub)
      val filter = f.add(new FilterGO, sub)
      // Inside the sub-diagram the link's text is the filter expression, so only the West row
      // reaches the Output.
      f.link(in, filter, "filter", "input", sub).setText("Region == 'West'")
      f.link(filter, out, "out", "data", sub)
      g
    }, "Region,Product,Qty,Price\nWest,Pears,7,2.25\n")
  )

  @Test def eachNodeTypeRunsIntoTheStore() {
    // Every case gets its own Flow and repository, and only mismatches are collected, so the
    // single assert shows each failing name with the text it got.
    val failed = for ((name, build, expected) <- cases; f = new Flow;
      got = f.run(build(f)) if got != expected)
      yield name + ":\n" + got
    assertEquals("", failed.mkString("\n"))
  }

  @Test def aCacheNodeServesItsFileOnTheNextRun() {
    val f = new Flow
    val cache = f.node(new CacheGO, f.sales)
    // The nanoTime suffix gives a fresh cache name for each run; only the name is set on the node,
    // and the full path is used to delete the file afterwards.
    val file = new File(System.getProperty("java.io.tmpdir"), "flow-" + System.nanoTime + ".cache")
    cache.setUserProperty("Cache_Filename", file.getName)
    val first = f.run(cache)
    // Sales is cut to its header, yet the second run still writes the first output, so its rows
    // come from the cache.
    Files.write(new File(f.root, "sales.csv").toPath, "Region,Product,Qty,Price\n".getBytes("UTF-8"))
    CommandLine.main(Array(f.root.getPath, "/ensemble/Flow.ds", "Out"))
    assertEquals(first, f.out)
    // The header plus the five Sales rows.
    assertEquals(6, first.split("\n").length)
    file.delete()
  }
}
