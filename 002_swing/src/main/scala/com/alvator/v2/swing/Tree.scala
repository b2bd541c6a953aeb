/*
 * Wraps a Swing JTree as a scala-swing component and turns its listener callbacks into three
 * published events: selection changes become TreeSelection, popup-trigger mouse events become
 * TreePopup, and double clicks or Enter on the selected row become TreeAction. Nodes are read by
 * an unchecked cast of a TreePath's last component to N, so a model holding other node types fails
 * only where a listener uses the node.
 */
package com.alvator.v2.swing

import scala.swing.Component
import scala.swing.Publisher
import scala.swing.event.Event

import javax.swing.JTree
import javax.swing.event.TreeSelectionEvent
import javax.swing.event.TreeSelectionListener
import javax.swing.tree.TreeCellRenderer
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import java.awt.event.KeyEvent
import java.awt.event.KeyListener
import scala.swing.event.Key

class Tree[N] extends Component with Publisher {
  override lazy val peer: JTree = new JTree
  
  def model = peer.getModel
  def model_= (m: TreeModel): Unit = peer.setModel(m)
  
  def cellRenderer = peer.getCellRenderer
  def cellRenderer_=(tcr: TreeCellRenderer) = peer.setCellRenderer(tcr)

  def getLastSelectedPathComponent = peer.getLastSelectedPathComponent.asInstanceOf[N]

  def selections: List[N] = {
    val paths = peer.getSelectionPaths()
    // getSelectionPaths gives null when nothing is selected, so that case and an empty array both
    // map to Nil.
    if (paths == null || paths.length == 0)
      Nil
    else 
      paths.map( tp => tp.getLastPathComponent.asInstanceOf[N]).toList 
  }
  
  def select(path: TreePath) { peer.setSelectionPath(path) }  

  // Selects the node under the mouse, if any, and returns it
  private def getItem(e: MouseEvent): Option[N] = {
    val pt = e.getPoint()
    val selRow = peer.getRowForLocation(pt.x, pt.y)
    // getRowForLocation returns -1 when the point is not over a row, so clicks on empty space
    // publish nothing. Otherwise the row is selected first, so the selection matches the node the
    // event refers to.
    if (selRow != -1) {
      val selPath = peer.getPathForLocation(pt.x, pt.y)
      peer.setSelectionPath(selPath)
      Some(selPath.getLastPathComponent().asInstanceOf[N])
    }
    else None
  }
  
  peer.addTreeSelectionListener(new TreeSelectionListener() {
    def valueChanged(e: TreeSelectionEvent) = Tree.this.publish(TreeSelection(Tree.this, e.getPath))
  })
  
  peer.addMouseListener(new MouseListener() {
    def mouseEntered(e: MouseEvent): Unit = {}
    def mouseExited(e: MouseEvent): Unit = {}
    
    def mousePressed(e: MouseEvent): Unit =
      // The popup trigger is checked on press, release and click because platforms differ in which
      // mouse event carries it.
      if (e.isPopupTrigger) doPopup(e) 
    def mouseReleased(e: MouseEvent): Unit =
      if (e.isPopupTrigger) doPopup(e) 
    
    def mouseClicked(e: MouseEvent): Unit =
      if (e.isPopupTrigger) doPopup(e) else if (e.getClickCount == 2) doDoubleClick(e)
    
    private def doPopup(e: MouseEvent) =
      getItem(e).foreach(n => Tree.this.publish(TreePopup(Tree.this, n, e)))
    
    private def doDoubleClick(e: MouseEvent) =
      getItem(e).foreach(n => Tree.this.publish(TreeAction(Tree.this, n)))
  })
  
  peer.addKeyListener(new KeyListener {
    def keyTyped(e: KeyEvent): Unit = { }
    def keyReleased(e: KeyEvent): Unit = {}   
    def keyPressed(e: KeyEvent): Unit = {
      if (e.getKeyCode == Key.Enter.id) {
        // Enter acts on the current selection, so nothing is published when no row is selected.
        val selPath = peer.getSelectionPath()
        if (selPath != null) {
          val n = selPath.getLastPathComponent().asInstanceOf[N]
          Tree.this.publish(TreeAction(Tree.this, n))
        }
      }
    }
  }) 
}

case class TreeSelection(tree: Tree[_], newPath: TreePath) extends Event

case class TreePopup[N](tree: Tree[_], node: N, e: MouseEvent) extends Event

case class TreeAction[N](tree: Tree[_], node: N) extends Event
