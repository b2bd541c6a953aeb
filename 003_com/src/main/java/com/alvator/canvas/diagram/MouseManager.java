package com.alvator.canvas.diagram;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Dispatch mouse events to the plugged in mouse tracker object. Each tracker
 * class will correspond to sequence of auto-mated mouse events.
 *
 */
public class MouseManager implements MouseListener, MouseMotionListener {

  /**
   * Register the mouse motion and mouse button listener objects with the
   * receiver component.
   */
  public MouseManager(Component c) {
    m_Component = c;
    m_Component.addMouseListener(this);
    m_Component.addMouseMotionListener(this);
  }

  /**
   * Deregister the mouse motion and mouse button listener objects from the
   * receiver component, and deregister the current tool.
   */
  public void deregister() {
    if (m_CurrentTool != null)
      m_CurrentTool.deregister();

    m_Component.removeMouseListener(this);
    m_Component.removeMouseMotionListener(this);
    m_Component = null;
  }

  public void setZoomPercent(int zoom) {
    m_ZoomPercent = zoom;
  }

  /**
   * Return the current mouse tool.
   */
  public MouseTool getCurrentTool() {
    return m_CurrentTool;
  }

  /**
   * Set the current mouse tool. In the process tell the old and new tools about
   * the change.
   */
  public void setCurrentTool(MouseTool tool) {
    if (m_CurrentTool != null)
      m_CurrentTool.deregister();
    m_CurrentTool = tool;
    if (m_CurrentTool != null && m_Component != null) {
      // A tool is registered only while a component is present.
      m_CurrentTool.register(m_Component);
    }
  }

  /**
   * Dispatch the mouse event to the current mouse tool.
   */
  @Override
  public void mouseEntered(MouseEvent ev) {
    if (m_CurrentTool != null)
      m_CurrentTool.mouseEntered(transform(ev));
  }

  /**
   * Dispatch the mouse event to the current mouse tool.
   */
  @Override
  public void mouseExited(MouseEvent ev) {
    if (m_CurrentTool != null)
      m_CurrentTool.mouseExited(transform(ev));
  }

  /**
   * Dispatch the mouse event to the current mouse tool.
   */
  @Override
  public void mousePressed(MouseEvent ev) {
    // Pressing takes keyboard focus, so key input goes to the component that was clicked.
    ev.getComponent().requestFocus();

    if (m_CurrentTool != null)
      m_CurrentTool.mousePressed(transform(ev));
  }

  /**
   * Dispatch the mouse event to the current mouse tool.
   */
  @Override
  public void mouseReleased(MouseEvent ev) {
    if (m_CurrentTool != null)
      m_CurrentTool.mouseReleased(transform(ev));
  }

  /**
   * Dispatch the mouse event to the current mouse tool.
   */
  @Override
  public void mouseClicked(MouseEvent ev) {
    if (m_CurrentTool != null)
      m_CurrentTool.mouseClicked(transform(ev));
  }

  /**
   * Dispatch the mouse event to the current mouse tool.
   */
  @Override
  public void mouseMoved(MouseEvent ev) {
    if (m_CurrentTool != null)
      m_CurrentTool.mouseMoved(transform(ev));
  }

  /**
   * Dispatch the mouse event to the current mouse tool.
   */
  @Override
  public void mouseDragged(MouseEvent ev) {
    if (m_CurrentTool != null)
      m_CurrentTool.mouseDragged(transform(ev));
  }

  protected MouseEvent transform(MouseEvent ev) {
    // Event coordinates are scaled back to 100% in place. At 200%, a point at 50,40 becomes 25,20.
    // A value of 100 leaves the event untouched.
    if (m_ZoomPercent != 100) {
      Point pt = ev.getPoint();
      Point origPt = ev.getPoint();
      pt.x = (int) (pt.x * (100.0 / m_ZoomPercent));
      pt.y = (int) (pt.y * (100.0 / m_ZoomPercent));
      ev.translatePoint(pt.x - origPt.x, pt.y - origPt.y);
    }
    return ev;
  }

  private int m_ZoomPercent = 100;
  private MouseTool m_CurrentTool;
  private Component m_Component;
}
