package com.alvator.limn.face;

import com.alvator.limn.ArrayOf3dPoints;
import com.alvator.limn.RenderContext;
import com.alvator.limn.RenderedPolygon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Rectangle2D;

/**
 * Draws a grid at every 10 percent in both directions across a four-point polygon, in one color.
 */
public class GridFace
    implements RenderedPolygon.Face
    {
    public GridFace (Color color)
        {
        m_Color = color;
        }
    /**
     * Draws a grid of lines in both directions across a four-sided Polygon.
     * Polygons with any other number of points are not drawn.
     * @see RenderedPolygon
     */
    public void render (Graphics2D g, RenderContext cxt,
                        RenderedPolygon owner, Polygon poly)
        {
        if (poly.npoints == 4)
            {
            // Set once for both passes, because drawLines never sets a color.
            g.setColor (m_Color);
            Point pts[] = new Point[4];
            for (int i = 0; i < 4; i++)
                pts[i] = new Point (poly.xpoints[i], poly.ypoints[i]);
            drawLines (g, new Line (pts[0], pts[1]), new Line (pts[3], pts[2]));
            drawLines (g, new Line (pts[1], pts[2]), new Line (pts[0], pts[3]));
            }
        }
    /**
     * This Face has no bounding box of its own.
     */
    public Rectangle2D getBoundingBox (RenderContext cxt,
                                       ArrayOf3dPoints ownerPoints)
        {
        return null;
        }
    private void drawLines (Graphics2D g, Line line1, Line line2)
        {
        // Nine lines at 10 to 90 percent. The polygon's own edges at 0 and 100 percent are not
        // drawn.
        for (int i = 10; i < 100; i = i + 10)
            {
            Point p1 = line1.position (i);
            Point p2 = line2.position (i);
            g.drawLine (p1.x, p1.y, p2.x, p2.y);
            }
        }
    private Color m_Color;
    }
