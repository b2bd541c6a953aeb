package com.alvator.canvas.diagram;

import com.alvator.canvas.commands.MoveCmd;
import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

/**
 * This tool will move the selected GOs inside bounding areas. It will construct
 * an undoable command object, to move the selections. Most of the functionality
 * is handled by mouse tracker object.
 *
 */
public class MoveTracker extends MouseTracker {

  private SelectionManager m_SelectionManager;
  private GO m_GO;
  private boolean m_PriorSelection;
  private RectangleEx m_Rect;
  private RectangleEx m_Container;
  private Dimension m_Grid;

  /**
   * Construct a tracker for a GO moving around inside a bounding area.
   */
  public MoveTracker(SelectionManager sm, GO go) {
    m_SelectionManager = sm;
    m_GO = go;
    m_Grid = m_GO.getDiagram().getGridSize();
  }

  /**
   * The processing is done during the mouse down events. If the shiftKey is
   * down, add the GO to selections and if it's not down, make the GO the only
   * selection.
   */
  @Override
  public void mousePressed(MouseEvent e) {
    // The GO is selected before the rects are read, so the selection is never empty when
    // getSelectionContainer runs.
    m_PriorSelection = m_SelectionManager.isSelected(m_GO);
    if (!m_PriorSelection) {
      if (e.isShiftDown())
        m_SelectionManager.addSelection(m_GO);
      else
        m_SelectionManager.setSelection(m_GO);
    }
    m_Rect = m_SelectionManager.getSelectionRect();
    assert (m_Rect != null);
    m_Container = m_SelectionManager.getSelectionContainer();
    super.mousePressed(e);
  }

  /**
   * If the selection was not moved, toggle the GO in the selection list when
   * shift is down, otherwise make it the only selection. If it was moved,
   * construct a move command to complete this operation.
   */
  @Override
  public void mouseReleased(MouseEvent e) {
    super.mouseReleased(e);
    if (e.getButton() != MouseEvent.BUTTON1)
      return;
    RectangleEx rc = getRectangle();
    int offx = rc.left - m_Rect.left;
    int offy = rc.top - m_Rect.top;

    // No net movement counts as a click. A shift-click on a GO selected before the press deselects
    // it. A shift-click on a GO that was not selected keeps the selection made on press, because
    // addSelection then does nothing.
    if (offx == 0 && offy == 0) {
      if (e.isShiftDown()) {
        if (m_PriorSelection)
          m_SelectionManager.removeSelection(m_GO);
        else
          m_SelectionManager.addSelection(m_GO);
      }
      else
        m_SelectionManager.setSelection(m_GO);
    }
    else {
      Diagram d = m_GO.getDiagram();
      MoveCmd cmd = new MoveCmd(d.getCanvas(), offx, offy);
      d.doCommand(cmd);
    }
  }

  /**
   * @return the rectangle for the current point which is constrained to the
   * containers bounds.
   */
  public RectangleEx getRectangle() {
    RectangleEx rc = (RectangleEx) m_Rect.clone();
    int xoff = m_CurrentPoint.x - m_DownPoint.x;
    int yoff = m_CurrentPoint.y - m_DownPoint.y;
    if (xoff != 0 || yoff != 0) {
      rc.move(xoff, yoff);

      // The left and top edges are clamped first, then the right and bottom. When the selection is
      // wider than the container, the right-edge clamp wins. With a container of 0..100 and a rect
      // of 20..60 dragged by -30, the left edge reaches -10 and is moved back to 0, giving 0..40.
      if (rc.left < m_Container.left) {
        rc.move(m_Container.left - rc.left, 0);
      }
      if (rc.top < m_Container.top) {
        rc.move(0, m_Container.top - rc.top);
      }
      if (rc.right > m_Container.right) {
        rc.move(m_Container.right - rc.right, 0);
      }
      if (rc.bottom > m_Container.bottom) {
        rc.move(0, m_Container.bottom - rc.bottom);
      }
    }
    return rc;
  }

  /**
   * Handle a click on a GO. This will allow the GO to remember a click
   * occurred.
   */
  @Override
  public void mouseClicked(MouseEvent e) {
    Point pt = new Point(e.getX(), e.getY());
    // The clicked shape is found at the point, and may be a GO other than m_GO.
    GO go = m_GO.getDiagram().shapeAtPoint(new Point(pt.x, pt.y));
    if (go != null)
      go.doClick(pt);
  }

  @Override
  protected void setDownPoint(Point pt) {
    // This rounds down to the grid rather than to the nearest line. With a grid of 10, 27 becomes
    // 20. Since both points are snapped the same way, the drag offset is a multiple of the grid
    // before clamping.
    pt.x -= pt.x % m_Grid.width;
    pt.y -= pt.y % m_Grid.height;
    super.setDownPoint(pt);
  }

  @Override
  protected void setCurrentPoint(Point pt) {
    pt.x -= pt.x % m_Grid.width;
    pt.y -= pt.y % m_Grid.height;
    super.setCurrentPoint(pt);
  }

  /**
   * Draw the current rectangle.
   */
  @Override
  protected void draw() {
    RectangleEx rc = getRectangle();
    // Nothing is drawn while the rect is still at its start. The XOR draw pairs stay balanced
    // because the same point always gives the same rect.
    if (!rc.equals(m_Rect)) {
      Stroke oldStroke = m_Graphics.getStroke();
      m_Graphics.setStroke(THIN_STROKE);
      m_Graphics.drawRect(rc.left, rc.top, rc.width(), rc.height());
      m_Graphics.setStroke(oldStroke);
    }
  }
}
