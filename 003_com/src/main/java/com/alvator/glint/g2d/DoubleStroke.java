/*
 * A Stroke that draws a path as two parallel lines of equal thickness, with an equal gap between
 * them and the whole band m_Width wide. Rectangles are built directly from nested Areas; any other
 * shape is stroked twice with BasicStroke.
 */
package com.alvator.glint.g2d;

import java.awt.BasicStroke;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;

public class DoubleStroke implements Stroke
{
    public DoubleStroke(int width) 
    {
        m_Width = width;
    }

    /**
     * For a Rectangle a copy of the argument is worked on. The result is two bands, each m_Width/3
     * thick, separated by a gap of the same size.
     */
    public Shape createStrokedShape(Shape s) 
    {
        if (s instanceof Rectangle) 
        {
            Rectangle rc = new Rectangle((Rectangle)s);
      
            // With m_Width 9 and rectangle (10,10,100,50): start from outer (6,6,109,59), subtract
            // (9,9,103,53), add (12,12,97,47), then subtract (15,15,91,41). This leaves bands 6 to
            // 9 and 12 to 15 with a gap from 9 to 12.
            int halfWidth = m_Width / 2;
      
            rc.x -= halfWidth;
            rc.y -= halfWidth;
            rc.width += m_Width;
            rc.height += m_Width;
      
            Area a = new Area(rc);
      
            int width = m_Width / 3;
      
            rc.x += width;
            rc.y += width;
            rc.width -= 2 * width;
            rc.height -= 2 * width;
            a.subtract(new Area(rc));
      
            rc.x += width;
            rc.y += width;
            rc.width -= 2 * width;
            rc.height -= 2 * width;
            a.add(new Area(rc));
      
            rc.x += width;
            rc.y += width;
            rc.width -= 2 * width;
            rc.height -= 2 * width;
            a.subtract(new Area(rc));
      
            return a;
        }

        BasicStroke stroke1 = new BasicStroke(m_Width - (m_Width / 3.0f));
        BasicStroke stroke2 = new BasicStroke(m_Width / 3.0f);
    
        // The first stroke, two thirds of m_Width wide, yields a solid band; stroking that band's
        // outline at one third puts a line on each edge. For a width of 9, edges at ±3 each
        // widened by ±1.5 give lines from 1.5 to 4.5 on either side of the path.
        Shape outline = stroke1.createStrokedShape(s);
    
        return stroke2.createStrokedShape(outline);
    }

    private final int m_Width;
}
