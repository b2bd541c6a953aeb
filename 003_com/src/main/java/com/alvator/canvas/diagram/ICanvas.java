/*
 * Declares the services a canvas must offer: repainting, the active mouse tool and key tool, the
 * selection manager, the shown Diagram with its scroll position, and its Swing component.
 */
package com.alvator.canvas.diagram;

import com.alvator.awt.KeyTool;
import com.alvator.awt.KeyboardInterface;
import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;

import java.awt.Point;

import javax.swing.JComponent;

/**
 * This interface defines the requirements that a canvas object must provide.
 */
public interface ICanvas {
  public void refresh();

  public void refresh(int mode);

  public KeyTool getKeyTool();

  public void setTool(MouseTool tool);

  public SelectionManager getSelectionManager();

  public JComponent getComponent();

  public Diagram getDiagram();

  public void setDiagram(Diagram ddn);

  public void setDiagram(Diagram ddn, Point pt);

  public Point getScrollPosition();

  public void setScrollPosition(Point pt);

  public void drawShape(GO go);

  public void drawShapes();

  /**
   * HandleTracker passes the left, top, width() and height() of a GO's repaint rectangle grown by
   * 3, so the last two arguments are sizes, not right and bottom edges.
   */
  public void drawRect(int x, int y, int width, int height);

  public void setCanvasContext(ICanvasContext context);

  public ICanvasContext getCanvasContext();

  public KeyboardInterface getKeyboardInterface();
}
