/*
 * Drives the flow editor's canvas as a user would and checks the diagram model after each step.
 * The fields build one diagram, a canvas that draws on an 800 by 600 image, a scroll pane, a
 * toolbar filled by ToolBarBuilder, and a context that collects warnings. JUnit makes a fresh
 * instance for each test, so every test starts from an empty diagram. The helpers turn coordinates
 * into left-button mouse events or key releases, and read rectangles and selections back as tuples
 * and sets. Undo and redo go either through the diagram's command manager or through Ctrl+Z and
 * Ctrl+Y on the key tool.
 */
package com.alvator.canvas.diagram

import java.awt.{Dimension, Point}
import java.awt.event.{InputEvent, KeyEvent, MouseEvent}
import java.awt.image.BufferedImage
import javax.swing.{AbstractButton, JScrollPane, JToolBar}

import com.alvator.canvas.corego.{Diagram, GO, RectGO}
import com.alvator.canvas.toolbox.ToolBarBuilder
import com.alvator.ensemble.canvas.{DataFlowGO, DataSourceGO, EnsemblePolicy, FilterGO}
import org.junit.Assert._
import org.junit.Test

/**
 * The flow editor's canvas jobs done as a user does them: toolbar buttons, mouse events on the
 * canvas, keys to its key tool. Headless, so the tracking outlines are drawn on an image.
 */
class CanvasEditingTest {
  val d = new Diagram("flow", new EnsemblePolicy)
  /**
   * getGraphics is overridden so the tracking outlines land on the image and need no screen.
   */
  val canvas = new DiagramCanvas(new DiagramKeyTool, d) {
    val image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB)
    override def getGraphics = image.createGraphics
  }
  val pane = new JScrollPane(canvas)
  /**
   * Each warning shown through the context is put at the front, so the list is newest first; the
   * connect step expects it to stay empty.
   */
  var warnings = List[String]()
  canvas.setCanvasContext(new ICanvasContext {
    def diagramOpened() {}
    def diagramChanged(facet: Int) {}
    def displayWarning(msg: String) { warnings ::= msg }
    def getFrame = null
  })
  val bar = new JToolBar
  new ToolBarBuilder(bar, canvas)
  /**
   * The toolbar position picks the tool: the tests use 0 as Selection, 1 as Flow, 2 to place a
   * DataSourceGO and 6 to place a FilterGO.
   */
  def button(i: Int) = bar.getComponent(i).asInstanceOf[AbstractButton]
  val cm = d.getCommandManager

  /**
   * Every event sent here is a left-button single click at canvas coordinates and is not a popup
   * trigger.
   */
  def mouse(id: Int, x: Int, y: Int) =
    canvas.dispatchEvent(new MouseEvent(canvas, id, 0L, InputEvent.BUTTON1_MASK, x, y, 1, false))
  /**
   * Only one drag event is sent, straight to the end point, so a tracker sees the whole move in
   * one step.
   */
  def drag(x1: Int, y1: Int, x2: Int, y2: Int) {
    mouse(MouseEvent.MOUSE_PRESSED, x1, y1)
    mouse(MouseEvent.MOUSE_DRAGGED, x2, y2)
    mouse(MouseEvent.MOUSE_RELEASED, x2, y2)
  }
  def key(code: Int, mods: Int = 0) =
    // Calls keyReleased on the key tool directly, so no keyboard focus is needed.
    canvas.getKeyTool.keyReleased(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0L, mods, code, KeyEvent.CHAR_UNDEFINED))
  /**
   * As a tuple, the rectangle compares by value in assertEquals.
   */
  def rect(go: GO) = { val r = go.getRect; (r.left, r.top, r.right, r.bottom) }
  def selected = d.getSelectionManager.getSelections.toSet[GO]

  @Test def placeConnectMoveResizeSelectAndDeleteWithUndo() {
    // place: toolbox choice, click on the canvas (grid 8); the toolbox goes back to Selection
    button(2).doClick()
    // A one-pixel drag acts as a click; the source snaps from 100,100 down to 96,96 on the 8 grid
    // and gets an 80 by 40 rectangle.
    drag(100, 100, 101, 101)
    button(6).doClick()
    drag(300, 100, 301, 101)
    // Binds the two children in insertion order, and throws a MatchError if the count or the
    // classes differ.
    val Seq(src: DataSourceGO, filter: FilterGO) = d.getChildGOs.toArray.toSeq
    assertEquals((96, 96, 176, 136), rect(src))
    assertEquals((296, 96, 376, 136), rect(filter))
    assertEquals(Set(filter), selected)
    assertTrue(button(0).isSelected)

    // connect: Flow, press on the source, release by the filter's input
    button(1).doClick()
    // 136,116 is the centre of the source's rectangle, 96 to 176 by 96 to 136; 290 lies just left
    // of the filter's left edge at 296.
    drag(136, 116, 290, 116)
    assertEquals(Nil, warnings)
    val flow = d.getChildGOs.get(2).asInstanceOf[DataFlowGO]
    assertEquals((src, filter), (flow.getStartGO, flow.getStopGO))
    assertEquals(src.getOut("data").getTip, flow.getStart.getPoint)
    // Undo takes the flow away, and redo puts the same object back at the same index.
    cm.undo()
    assertEquals(2, d.getChildGOs.size)
    cm.redo()
    assertEquals(flow, d.getChildGOs.get(2))

    // move the filter by dragging it; the flow's end follows; undo puts it back
    drag(336, 116, 376, 140)
    assertEquals((336, 120, 416, 160), rect(filter))
    assertEquals(filter.getIn("filter").getTip, flow.getStop.getPoint)
    cm.undo()
    assertEquals((296, 96, 376, 136), rect(filter))

    // resize by the bottom right handle of the selected filter
    d.getSelectionManager.setSelection(filter)
    // The filter must be the selection before its handle can be found at the bottom right corner,
    // 376,136.
    val corner = d.getSelectionManager.handleAtPoint(new Point(376, 136))
    // The tracker gets direct calls instead of dispatched events, after register ties it to the
    // canvas.
    val t = new HandleTracker(corner)
    t.register(canvas)
    def ev(id: Int, x: Int, y: Int) = new MouseEvent(canvas, id, 0L, InputEvent.BUTTON1_MASK, x, y, 1, false)
    t.mousePressed(ev(MouseEvent.MOUSE_PRESSED, 376, 136))
    t.mouseDragged(ev(MouseEvent.MOUSE_DRAGGED, 416, 160))
    t.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, 416, 160))
    assertEquals((296, 96, 416, 160), rect(filter))
    cm.undo()
    assertEquals((296, 96, 376, 136), rect(filter))

    // rubber band around everything, then the Delete key removes it; Ctrl+Z, Ctrl+Y
    drag(20, 20, 500, 300)
    assertEquals(Set(src, filter, flow), selected)
    key(KeyEvent.VK_DELETE)
    assertEquals(0, d.getChildGOs.size)
    // Ctrl+Z brings back all three objects at once, so the delete was a single command.
    key(KeyEvent.VK_Z, InputEvent.CTRL_MASK)
    assertEquals(Set(src, filter, flow), d.getChildGOs.toArray.toSet)
    key(KeyEvent.VK_Y, InputEvent.CTRL_MASK)
    assertEquals(0, d.getChildGOs.size)
  }

  @Test def undoAndRedoAtTwiceTheSizeScrollBackToWhereTheShapeWasPlaced() {
    // At 200 percent, the view position 200,100 set below is in canvas pixels; the expected scroll
    // position 100,50 is that point halved.
    d.setZoomPercent(200)
    pane.setSize(400, 300)
    pane.doLayout()
    // The canvas takes its preferred size, so the viewport can scroll to 200,100.
    canvas.setSize(canvas.getPreferredSize)
    pane.getViewport.setViewPosition(new Point(200, 100))
    button(2).doClick()
    // The shape is placed at canvas point 300,200, inside the scrolled view.
    drag(300, 200, 301, 201)
    cm.undo()
    cm.redo()
    assertEquals(new Point(100, 50), canvas.getScrollPosition)
  }

  @Test def aMiddleClickOnAShapeLeavesItWhereItIs() {
    button(2).doClick()
    drag(100, 100, 101, 101)
    def middle(id: Int) =
      // Uses button 2 and its mask at the shape's centre, 136,116, with a press and a release and
      // no drag.
      canvas.dispatchEvent(new MouseEvent(canvas, id, 0L, InputEvent.BUTTON2_MASK, 136, 116, 1, false, MouseEvent.BUTTON2))
    middle(MouseEvent.MOUSE_PRESSED)
    middle(MouseEvent.MOUSE_RELEASED)
    assertEquals((96, 96, 176, 136), rect(d.getChildGOs.get(0)))
  }

  @Test def aDiagramAtTwiceTheSizeOpensOnACanvasTwiceAsLarge() {
    d.setZoomPercent(200)
    // Together with the 150 percent case below, both expected sizes scale a base of 2400 by 1800.
    assertEquals(new Dimension(4800, 3600), new DiagramCanvas(d).getPreferredSize)
  }

  @Test def aCanvasWithNoContextZoomsAndRenamesItsDiagram() {
    // This canvas gets no key tool and no context, so zooming and renaming must work with no
    // context to notify.
    val bare = new DiagramCanvas(d)
    d.setZoomPercent(150)
    d.setName("renamed")
    assertEquals(new Dimension(3600, 2700), bare.getPreferredSize)
  }
}
