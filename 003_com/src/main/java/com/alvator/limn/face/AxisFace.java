/*
 * Overlays a four-cornered polygon with nine gray grid lines and blue numeric labels from 5 to 95.
 * render builds Lines from opposite edges, and drawLines joins matching percentage points on edges
 * 1-2 and 0-3. drawText places labels along edge 0-3 only. The grid lines sit at multiples of ten
 * and the labels at 5, 15, and so on, so each label falls halfway between two lines.
 */
package com.alvator.limn.face;

import com.alvator.limn.ArrayOf3dPoints;
import com.alvator.limn.RenderContext;
import com.alvator.limn.RenderedPolygon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Rectangle2D;

public class AxisFace
    implements RenderedPolygon.Face
    {
    /**
     * Draws grid lines and percentage labels across a four-sided Polygon.
     * Polygons with any other number of points are not drawn.
     * @see RenderedPolygon
     */
    public void render (Graphics2D g, RenderContext cxt,
                        RenderedPolygon owner, Polygon poly)
        {
        if (poly.npoints == 4)
            {
            Point pts[] = new Point[4];
            for (int i = 0; i < 4; i++)
                pts[i] = new Point (poly.xpoints[i], poly.ypoints[i]);
            drawLines (g, new Line (pts[1], pts[2]), new Line (pts[0], pts[3]));
            // The labels are drawn after the lines so that the text paints on top of them.
            drawText (g, new Line (pts[0], pts[3]));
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
        g.setColor (Color.gray);
        for (int i = 10; i < 100; i = i + 10)
            {
            Point p1 = line1.position (i);
            Point p2 = line2.position (i);
            g.drawLine (p1.x, p1.y, p2.x, p2.y);
            }
        }
    private void drawText (Graphics2D g, Line line)
        {
        g.setColor (Color.blue);
        // The label text is the percentage itself, so the point 25% of the way along edge 0-3 is
        // labelled "25".
        for (int i = 5; i < 100; i = i + 10)
            {
            Point p1 = line.position (i);
            // The computed point is used as the left end of the text baseline, so the label
            // extends right of and above that point.
            g.drawString (String.valueOf (i), p1.x, p1.y);
            }
        }
    }
