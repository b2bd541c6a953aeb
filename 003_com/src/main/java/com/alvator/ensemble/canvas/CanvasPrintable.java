/*
 * Prints the whole diagram on a single page. It finds the bounding box of all child objects and
 * shrinks the drawing to fit the imageable area when needed. The diagram then draws its shapes
 * onto the transformed printer graphics.
 */
package com.alvator.ensemble.canvas;

import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.List;

public class CanvasPrintable implements Printable {

  public CanvasPrintable(Diagram d) {
    m_Diagram = d;
  }

  @Override
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
    throws PrinterException 
  {
    // Only page 0 exists; any other index tells the print system to stop.
    if (pageIndex != 0) {
      return NO_SUCH_PAGE;
    }
    double width = pageFormat.getImageableWidth();
    double height = pageFormat.getImageableHeight();

    // The rectangle starts inverted, so the first object's paint rectangle replaces every edge.
    RectangleEx bounds = new RectangleEx(Integer.MAX_VALUE, Integer.MAX_VALUE,
                               Integer.MIN_VALUE, Integer.MIN_VALUE);
    List<GO> gos = m_Diagram.getChildGOs();
    if (!gos.isEmpty()) {
      for (GO go : gos) {
        RectangleEx rc = go.getPaintRect();
        bounds.left = Math.min(bounds.left, rc.left);
        bounds.top = Math.min(bounds.top, rc.top);
        bounds.right = Math.max(bounds.right, rc.right);
        bounds.bottom = Math.max(bounds.bottom, rc.bottom);
      }
    
      int dwidth = bounds.right - bounds.left;
      int dheight = bounds.bottom - bounds.top;
    
      Graphics2D g2 = (Graphics2D)graphics;
      // Scale is capped at 1.0, so a small diagram prints at natural size and a large one shrinks
      // uniformly. For example, a 936-wide diagram on a 468-wide imageable area gives 0.5.
      double scaleX = Math.min(1.0, width / dwidth);
      double scaleY = Math.min(1.0, height / dheight);
      double scale = Math.min(scaleX, scaleY);
      // The transforms apply in order: move to the imageable origin, scale, then shift the
      // diagram's top-left corner onto that origin.
      g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
      g2.scale(scale, scale);
      g2.translate(-bounds.left, -bounds.top);
    
      m_Diagram.drawShapes(g2);             
    }
    // An empty diagram still reports the page as existing, so a blank page prints.
    return PAGE_EXISTS;
  }
  
  private Diagram m_Diagram;
}
