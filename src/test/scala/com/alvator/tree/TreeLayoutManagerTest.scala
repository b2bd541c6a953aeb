/*
 * Lays out a two-level header tree with TreeLayoutManager and checks column widths, spans and
 * component counts. The root has leaves a and bbbbb, every node is expanded and shows totals, and
 * each node carries one measure.
 */
package com.alvator.tree

import java.awt.Dimension
import javax.swing.{JComponent, JLabel, JPanel}
import scala.collection.JavaConverters._
import org.junit.Test
import org.junit.Assert._

// root (expanded, totals) -> a, b (leaves); one measure per slot
class HeaderModel extends TreeModel {
  /**
   * Each node label is 30 pixels wide per character and 10 high, so "a" is 30 wide and "bbbbb" is
   * 150.
   */
  case class Node(name: String, depth: Int, kids: List[Node]) { val label = fixed(name, 30 * name.length, 10) }
  case class M(of: Node) { val label = fixed("m", 20, 10) }
  private def fixed(t: String, w: Int, h: Int) = { val l = new JLabel(t); l.setPreferredSize(new Dimension(w, h)); l }
  val a = Node("a", 1, Nil); val b = Node("bbbbb", 1, Nil); val root = Node("all", 0, List(a, b))
  /**
   * Each node maps to exactly one measure, matching getMeasureCount.
   */
  private val ms = Map(a -> M(a), b -> M(b), root -> M(root))
  def getRoot = root
  /**
   * Only two levels exist, so every node but root has root as its parent.
   */
  def getParent(n: AnyRef) = if (n == root) null else root
  def getChildren(n: AnyRef) = n.asInstanceOf[Node].kids.asJava
  def hasChildren(n: AnyRef) = n.asInstanceOf[Node].kids.nonEmpty
  def isExpanded(n: AnyRef) = true
  def getComponent(n: AnyRef): JComponent = n match { case x: Node => x.label; case x: M => x.label }
  def getDepth(n: AnyRef) = n.asInstanceOf[Node].depth
  def isShowTotals(n: AnyRef) = true
  def getMeasureCount = 1
  def hasMeasures(n: AnyRef) = true
  def getMeasures(n: AnyRef) = List(ms(n.asInstanceOf[Node])).asJava
}

class TreeLayoutManagerTest {
  @Test def columnHeadersGiveEachSlotItsMeasureColumnAndParentsSpanTheirChildren() {
    val model = new HeaderModel
    val panel = new JPanel
    val lm = TreeLayoutManager.newInstance(model, 1, true, true)
    // The panel is sized to the preferred size before layoutContainer runs, so the bounds below
    // reflect that size.
    panel.setLayout(lm); panel.setSize(lm.preferredLayoutSize(panel)); lm.layoutContainer(panel)
    assertEquals(3L, lm.getColumnCount.toLong)          // a, bbbbb, then the root's totals
    // Widths come from the labels: 30 for a, 150 for bbbbb, and 20 for the root's totals measure.
    assertEquals(List(30, 150, 20), (0 until 3).map(lm.getColumnWidth).toList)
    // The root spans all three columns, 30+150+20=200, on the first 10-pixel row.
    assertEquals(new java.awt.Rectangle(0, 0, 200, 10), model.root.label.getBounds())
    // b starts after a's 30 pixels and sits on the second row, below the root's 10-pixel label.
    assertEquals(new java.awt.Rectangle(30, 10, 150, 10), model.b.label.getBounds())
    // Three node labels plus three measure labels.
    assertEquals(6L, panel.getComponentCount.toLong)
    val rows = TreeLayoutManager.newInstance(model, 2, true, false)
    // The minimum height is set before the row count is read.
    rows.setMinimumHeight(12)
    assertEquals(3L, rows.getRowCount.toLong)
  }
}
