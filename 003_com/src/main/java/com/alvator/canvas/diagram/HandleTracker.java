package com.alvator.canvas.diagram;

import com.alvator.canvas.commands.HandleCmd;
import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.corego.Handle;
import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * This class tracks the motions of a selection editing handle. It provides live
 * feedback as the handle is dragged to its new point.
 */
class HandleTracker extends MouseTool {

  /** The handle object that a change occurred on. */
  private Handle m_Handle;

  /** The GO that the handle belongs to. */
  private GO m_GO;

  /** The offset from the mouse down to the original handle point. */
  private Point m_HandleOffset;

  /** The canvas that the GO is displayed on. */
  private ICanvas m_Canvas;

  /** The size of the canvas grid useful for alignment. */
  private Dimension m_Grid;

  /** The original point of the handle before any movements occured. */
  private Point m_OriginalPoint;

  /** The original rectangle of the GO being edited. */
  private RectangleEx m_OriginalRect;

  /** Has the mouse been dragged. */
  private boolean m_IsDragged;

  /** Construct a tracker object and get the relevant information for it. */
  public HandleTracker(Handle h) {
    m_Handle = h;
    // The handle's owner must be a GO, because the diagram, canvas and grid are all reached
    // through it.
    m_GO = (GO) m_Handle.getOwner();
    Diagram diagram = m_GO.getDiagram();
    m_Canvas = diagram.getCanvas();
    m_Grid = diagram.getGridSize();
  }

  /** Ignored. */
  @Override
  public void mouseMoved(MouseEvent e) {
  }

  /**
   * Track the handle as it's dragged around the canvas, moving it and
   * repainting the affected area. The undoable command is created when the
   * drag is complete.
   */
  @Override
  public void mouseDragged(MouseEvent e) {
    m_Handle.mouseDragged(e);
    if (m_Handle.isMoveable()) {
      Point cpt = snapToGrid(e.getPoint());
      // The offset stored on press keeps the handle at the same distance from the cursor, so it
      // does not jump. With a grid of 10 and a handle at 42, a press at 44 snaps to 40, giving an
      // offset of 2. Dragging to 57 snaps to 60, so the handle goes to 62.
      Point pt = new Point(cpt.x + m_HandleOffset.x, cpt.y + m_HandleOffset.y);

      RectangleEx rc1 = m_GO.getRepaintsRect().grow(3); // original paint rect

      // change the handle point to the off grid point
      Point originalPoint = m_Handle.getPoint();
      m_Handle.setPoint(pt);
      // The point is read back because the handle may not take the requested point as given.
      // Nothing is repainted or marked dragged unless it actually changed.
      Point newPoint = m_Handle.getPoint();

      if (!originalPoint.equals(newPoint)) {

        RectangleEx rc2 = m_GO.getRepaintsRect().grow(3); // modified paint rect
        // The old and new areas are both redrawn so no trace is left at the old position.
        RectangleEx rc = rc1.union(rc2);
        m_Canvas.drawRect(rc.left, rc.top, rc.width(), rc.height());

        m_IsDragged = true;
      }
    }
  }

  /**
   * Get the offset relative to the handle point at which the drag will occur
   * and the original rectangle of the GO.
   */
  @Override
  public void mousePressed(MouseEvent e) {
    m_Handle.mousePressed(e);
    if (m_Handle.isMoveable()) {
      Point pt = snapToGrid(e.getPoint());
      m_OriginalPoint = m_Handle.getPoint();
      m_HandleOffset = new Point(m_OriginalPoint.x - pt.x, m_OriginalPoint.y - pt.y);
      m_OriginalRect = m_GO.getRepaintsRect().grow(3);
    }
  }

  /**
   * On release of the mouse in the editor we must create an HandleCmd command
   * object that will do the edit and add it to the list. We also have to notify
   * the GO of the change to the handle.
   */
  @Override
  public void mouseReleased(MouseEvent e) {
    m_Handle.mouseReleased(e);
    if (m_Handle.isMoveable()) {
      if (m_IsDragged) {
        Point cpt = snapToGrid(e.getPoint());
        Point finalPoint = new Point(cpt.x + m_HandleOffset.x, cpt.y + m_HandleOffset.y);

        m_Handle.setPoint(finalPoint);
        RectangleEx rc = m_GO.getRepaintsRect().grow(3);
        m_Canvas.drawRect(rc.left, rc.top, rc.width(), rc.height());

        // construct command to perform the edit
        RectangleEx urc = rc.union(m_OriginalRect);
        Diagram d = m_GO.getDiagram();
        // The command receives both the original and final points, and an area covering both
        // positions.
        HandleCmd cmd = new HandleCmd(d.getCanvas(), m_Handle, m_OriginalPoint, finalPoint, urc);
        d.doCommand(cmd);
        m_IsDragged = false;
      }
      // Handles are rebuilt after every release on a moveable handle, whether or not it was
      // dragged.
      m_Canvas.getSelectionManager().buildSelectionCache();
    }
  }

  /** Pass the click to the handle and repaint the GO. */
  @Override
  public void mouseClicked(MouseEvent e) {
    m_Handle.mouseClicked(e);
    // force repaint of handles in case colors changed!
    RectangleEx rc = m_GO.getRepaintsRect().grow(3);
    m_Canvas.drawRect(rc.left, rc.top, rc.width(), rc.height());
  }

  /** Ignored. */
  @Override
  public void mouseEntered(MouseEvent e) {
  }

  /** Ignored. */
  @Override
  public void mouseExited(MouseEvent e) {
  }

  /** Align the point to a grid. */
  protected Point snapToGrid(Point pt) {
    // Adding half a cell before removing the remainder rounds to the nearest grid line. With a
    // grid of 10, 14 goes to 10 and 15 goes to 20. The grid size must be non-zero, and the passed
    // Point is changed in place.
    pt.x += m_Grid.width / 2;
    pt.y += m_Grid.height / 2;

    pt.x -= pt.x % m_Grid.width;
    pt.y -= pt.y % m_Grid.height;

    return pt;
  }
}
