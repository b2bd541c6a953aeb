/*
 * Drives each processor type's wizard on a new flow node as a user would: it picks the type on the
 * type page, fills the later pages and finishes. It then checks the flow's output and the wizard's
 * first-page label. The small Swing helpers find components by name through the container tree.
 * The finish loop feeds each page to a per-type driver taken from the cases table, which also
 * holds the expected CSV. A second test checks that changing the chosen type swaps the wizard's
 * pages.
 */
package com.alvator.data2.datasource.processor

import java.awt.{Component, Container}
import java.io.{File, FileInputStream}
import java.lang.reflect.{InvocationHandler, Method, Proxy}
import java.sql.DriverManager
import javax.swing._

import com.alvator.arch.{DesignerSession, Elixir}
import com.alvator.data2.datasource.composite.CompositeDataSource
import com.alvator.ensemble.CommandLine
import com.alvator.ensemble.canvas.{CanvasPanel, ProcessorGO}
import com.alvator.ensemble.ds.{DSUtil, FlowNodesTest}
import com.alvator.ensemble.wizard.processor.{ChooseProcessorTypePage, ProcessorWizard}
import com.alvator.ui.wizard.{IWizardContainer, IWizardPage}
import com.alvator.v2.repository.Repository
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

/**
 * Each processor type's wizard on a new node, the type chosen on its type page and its pages
 * filled as a user would in the wizard dialog, to Finish; the composite then runs through the command line into a CSV store.
 * The saved composite is loaded again, the wizard opened on its node and finished unchanged, and
 * the next run gives the same.
 */
class ProcessorWizardsTest {

  /**
   * Looks the component up by its Swing name and casts it to the type asked for; it yields null
   * when nothing matches.
   */
  def find[T](c: Component, name: String): T = first(c, _.getName == name).asInstanceOf[T]

  /**
   * Depth-first search that returns the component itself when it matches, else the first match
   * among its descendants in child order, else null.
   */
  def first(c: Component, p: Component => Boolean): Component = c match {
    case _ if p(c) => c
    case k: Container => k.getComponents.iterator.map(first(_, p)).find(_ != null).orNull
    case _ => null
  }

  /**
   * Takes the given tab of the page's "tabs" pane and unwraps its scroll pane to the editor
   * inside.
   */
  def editor(page: Component, tab: Int) =
    find[JTabbedPane](page, "tabs").getComponentAt(tab).asInstanceOf[JScrollPane].getViewport.getView.asInstanceOf[JEditorPane]

  /** Opens the wizard, shows each page in turn as Next does, lets `drive` fill it, and finishes. */
  def finish(go: ProcessorGO, drive: (String, Component) => Unit): String = {
    val w = new ProcessorWizard(go)
    var page: IWizardPage = w.getStartingPage
    // The proxy container answers getCurrentPage with whatever page the loop has reached and
    // returns null for every other call.
    w.setContainer(Proxy.newProxyInstance(getClass.getClassLoader, Array[Class[_]](classOf[IWizardContainer]),
      new InvocationHandler {
        def invoke(p: AnyRef, m: Method, args: Array[AnyRef]): AnyRef = if (m.getName == "getCurrentPage") page else null
      }).asInstanceOf[IWizardContainer])
    // Each page must allow Next before the loop moves on, and is made visible before the driver
    // fills it.
    while (page.getNextPage != null) {
      assertTrue(go.getProcessorType + " " + page.getName, page.canFlipToNextPage)
      page = page.getNextPage
      page.setVisible(true)
      drive(page.getName, page.getComponent)
    }
    assertTrue(go.getProcessorType, w.canFinish)
    w.performFinish()
    // The returned first-page label lets the caller check that the wizard's first page was built,
    // where it expects "Name:".
    find[JLabel](w.getStartingPage.getComponent, "GOFirstPage.name-label").getText
  }

  /** Selects the row of type `tpe` in the type page's list, as a click does. */
  def choose(page: Component, tpe: String) {
    val types = find[JList[IProcessorUI]](page, "types")
    // indexWhere gives -1 when no row has the type, which clears the selection rather than picking
    // another type.
    types.setSelectedIndex((0 until types.getModel.getSize).indexWhere(types.getModel.getElementAt(_).getType == tpe))
  }

  val h2 = "jdbc:h2:mem:processorwizards;DB_CLOSE_DELAY=-1"
  /**
   * Five rows whose Qty values 3, 7, 12, 2 and 5 sum to 29; the SQL case counts on that sum.
   */
  val all = "Region,Product,Qty,Price\nEast,Apples,3,1.5\nWest,Pears,7,2.25\nEast,Plums,12,0.8\nNorth,Figs,2,4.0\nEast,Grapes,5,3.1\n"

  /**
   * Each case holds the processor type, a driver for the pages named, and the CSV the flow must
   * write; a driver with no matching case leaves that page as it opened.
   */
  val cases: Seq[(String, (String, Component) => Unit, String)] = Seq(
    ("Trim", (_, _) => (), all),
    ("Validation", (_, _) => (), all.replace("Price\n", "Price,elx.validation.FailCount,elx.validation.FailMessages\n").replaceAll("(\\d)\n", "$1,0,\n")),
    ("Attributes", (_, _) => (), all),
    ("Debug", {
      // Validation's expected CSV adds two columns: every line ending in a digit gets ",0,"
      // appended, so "East,Apples,3,1.5" becomes "East,Apples,3,1.5,0,".
      case ("Debug", c) => find[JTextField](c, "name").setText("dbg"); find[JTextField](c, "inspect").setText("Qty")
    }, all),
    ("JavaScript", {
      // Keeps only records whose Qty exceeds 4, so Pears (7), Plums (12) and Grapes (5) remain.
      case ("JS.Scripts", c) => editor(c, 2).setText("if (Qty > 4) next.processRecord(record);")
      case ("JS.Schema", c) => find[JButton](c, "copy").doClick()
    }, "Region,Product,Qty,Price\nWest,Pears,7,2.25\nEast,Plums,12,0.8\nEast,Grapes,5,3.1\n"),
    ("RemoveDuplicates", {
      // Ticks the first row's checkbox; the expected output keeps only the first record of each
      // Region, so the later East rows drop.
      case ("RemoveDuplicates", c) => first(c, _.isInstanceOf[JTable]).asInstanceOf[JTable].setValueAt(true, 0, 1)
      case _ =>
    }, "Region,Product,Qty,Price\nEast,Apples,3,1.5\nWest,Pears,7,2.25\nNorth,Figs,2,4.0\n"),
    ("InvertData", {
      case ("InvertData", c) =>
        find[JComboBox[_]](c, "col").setSelectedItem("Product"); find[JTextField](c, "fieldname").setText("Field")
        // Ticks rows 2 and 3, which the expected output shows turned into rows named Qty and Price
        // under the column "Field", with one column for each Product.
        val t = find[JTable](c, "fields-table"); t.setValueAt(true, 2, 2); t.setValueAt(true, 3, 2)
      case _ =>
    }, "Field,Apples,Pears,Plums,Figs,Grapes\nPrice,1.5,2.25,0.8,4.0,3.1\nQty,3,7,12,2,5\n"),
    ("MapField", {
      case ("MapField", c) => find[JTextField](c, "refds").setText("/ensemble/Regions.ds")
      case _ =>
    }, all),
    ("SQL", {
      case ("SQL", c) => find[JTextField](c, "driver").setText("org.h2.Driver"); find[JTextField](c, "url").setText(h2)
      case ("SQL.Scripts", c) =>
        // IF NOT EXISTS lets the second run reuse the table, which DB_CLOSE_DELAY=-1 keeps alive
        // between connections in the same process.
        editor(c, 0).setText("CREATE TABLE IF NOT EXISTS qty(n INT)"); editor(c, 2).setText("INSERT INTO qty VALUES(${Qty})")
    }, all)
  )

  @Test def eachProcessorWizardFinishesANewNodeThatRunsAndReopens() {
    new DesignerSession // the designer's data services, for the connector page's driver list
    // Failures are collected as text instead of being asserted inside the loop, so every type runs
    // and the final assertion reports all of them; an empty string marks a pass.
    val failed = for ((tpe, drive, expected) <- cases) yield {
      val t = new FlowNodesTest
      val f = new t.Flow
      val go = f.node(new ProcessorGO, f.sales)
      val label = finish(go, {
        case (ChooseProcessorTypePage.NAME, c) => choose(c, tpe)
        case (name, c) => drive(name, c)
      })
      val first = f.run(go)
      // reopened from the saved file
      val flow = DSUtil.load(new FileInputStream(new File(f.root, "Flow.ds"))).asInstanceOf[CompositeDataSource]
      new CanvasPanel(flow)
      val saved = flow.getDiagram.getChildGOs.asScala.collectFirst { case g: ProcessorGO => g }.get
      // Reopens the wizard on the node loaded from disk and finishes without touching a page; the
      // command-line run that follows must still give the expected output.
      finish(saved, (_, _) => ())
      DSUtil.save(Elixir.get(classOf[Repository]).getFile("/ensemble/Flow.ds"), flow)
      CommandLine.main(Array(f.root.getPath, "/ensemble/Flow.ds", "Out"))
      if (go.getProcessorType == tpe && first == expected && f.out == expected && label == "Name:") "" else tpe + ": " + go.getProcessorType + " " + label + "\n" + first + "\n" + f.out
    }
    // The SQL case ran twice (wizard run, then command line), inserting each Qty both times: 10
    // rows summing to 2 × 29 = 58.
    val sql = DriverManager.getConnection(h2).createStatement.executeQuery("SELECT COUNT(*), SUM(n) FROM qty")
    sql.next()
    assertEquals("10 58", sql.getInt(1) + " " + sql.getInt(2))
    assertEquals("", failed.mkString)
  }

  /**
   * Choosing Debug adds its page, choosing Trim instead removes it, and finishing stores Trim with
   * a TrimNode on the node.
   */
  @Test def anotherTypeChosenReplacesThePagesOfTheFirst() {
    val t = new FlowNodesTest
    val f = new t.Flow
    val go = f.node(new ProcessorGO, f.sales)
    val w = new ProcessorWizard(go)
    val page = w.getPage(ChooseProcessorTypePage.NAME).getComponent
    choose(page, "Debug")
    assertNotNull(w.getPage("Debug"))
    choose(page, "Trim")
    assertNull(w.getPage("Debug"))
    w.performFinish()
    assertEquals("Trim " + classOf[trim.TrimNode], go.getProcessorType + " " + go.getProcessorNode.getClass)
  }
}
