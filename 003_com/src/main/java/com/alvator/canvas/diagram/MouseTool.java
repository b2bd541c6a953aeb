package com.alvator.canvas.diagram;

import com.alvator.canvas.toolbox.IToolbox;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * This tracks a class which handles mouse actions on a component.
 *
 */
public abstract class MouseTool implements MouseMotionListener,
                                           MouseListener {

  /**
   * Register the receiver as the mouse listener for the passed component.
   */
  public void register(Component c) {
    // This only records the component. MouseManager is the registered listener and forwards events
    // to the current tool.
    m_Component = c;
  }

  /**
   * De register the receiver as mouse listener from the component.
   */
  public void deregister() {
    // This only clears the recorded component.
    m_Component = null;
  }

  public void setToolbox(IToolbox t) {
    m_Toolbox = t;
  }

  protected Component m_Component;
  protected IToolbox m_Toolbox;
}
