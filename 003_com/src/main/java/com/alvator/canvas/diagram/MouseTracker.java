package com.alvator.canvas.diagram;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

/**
 * The MouseTracker abstract class is used to handle various events of the mouse
 * such as Place-and-Point and Shift-select. This class encapsulates the
 * tracking of the mouse movements during the depression of the primary
 * (button 1) button.
 */
public abstract class MouseTracker extends MouseTool {

  @Override
  public void mouseMoved(MouseEvent e) {
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    // In XOR mode, drawing the same outline twice erases it. So the old outline is drawn again to
    // remove it, and the new one is drawn after the point moves.
    if (m_Graphics != null) {
      draw();
      Point pt = e.getPoint();
      setCurrentPoint(new Point(pt.x, pt.y));
      draw();
    }
  }

  @Override
  public void mousePressed(MouseEvent e) {
    // A non-null m_Graphics marks a button-1 drag in progress, so a second press during it is
    // ignored. The down and current points share one Point until the first drag replaces the
    // current one.
    if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0
        && m_Graphics == null) {
      Point pt = e.getPoint();
      Point pt2 = new Point(pt.x, pt.y);
      setDownPoint(pt2);
      setCurrentPoint(pt2);
      m_Graphics = (Graphics2D) e.getComponent().getGraphics();
      m_Graphics.setColor(Color.black);
      m_Graphics.setXORMode(Color.white);
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
      if (m_Graphics != null) {
        // This last draw erases the outline before the graphics are disposed.
        draw();
        m_Graphics.dispose();
        m_Graphics = null;
      }
      Point pt = e.getPoint();
      setCurrentPoint(new Point(pt.x, pt.y));
    }
  }

  /** Ignored. */
  @Override
  public void mouseEntered(MouseEvent e) {
  }

  /** Ignored. */
  @Override
  public void mouseExited(MouseEvent e) {
  }

  /** Ignored. */
  @Override
  public void mouseClicked(MouseEvent e) {
  }

  protected void setDownPoint(Point pt) {
    m_DownPoint = pt;
  }

  protected void setCurrentPoint(Point pt) {
    m_CurrentPoint = pt;
  }

  protected abstract void draw(); // should draw the rectangle

  protected final static Stroke THIN_STROKE = new BasicStroke(0.0f);
  protected Point m_DownPoint;
  protected Point m_CurrentPoint;
  protected Graphics2D m_Graphics;
}
