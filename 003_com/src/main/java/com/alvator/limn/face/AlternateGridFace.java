/*
 * Paints a four-cornered polygon as filled bands crossed by grid lines. render copies the
 * polygon's corners into Points and pairs opposite edges into Line objects. It passes each pair to
 * fillLines and then to drawLines, and both helpers walk their two lines at the same percentages
 * so that matching points are joined. The bands span between edges 0-1 and 3-2, while the grid
 * lines span between edges 1-2 and 0-3, so the two cross at right angles in the polygon's own
 * frame.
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

public class AlternateGridFace
    implements RenderedPolygon.Face
    {
    public AlternateGridFace (Color lineColor, Color bandColor)
        {
        m_LineColor = lineColor;
        m_BandColor = bandColor;
        }
    /**
     * Draws alternating bands and grid lines across a four-sided Polygon.
     * Polygons with any other number of points are not drawn.
     * @see RenderedPolygon
     */
    public void render (Graphics2D g, RenderContext cxt,
                        RenderedPolygon owner, Polygon poly)
        {
        // Polygons with any other number of points are skipped without drawing anything.
        if (poly.npoints == 4)
            {
            Point pts[] = new Point[4];
            for (int i = 0; i < 4; i++)
                pts[i] = new Point (poly.xpoints[i], poly.ypoints[i]);
            // The bands are filled first so that the grid lines drawn next paint over them and
            // stay visible.
            fillLines (g, new Line (pts[0], pts[1]), new Line (pts[3], pts[2]));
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
        g.setColor (m_LineColor);
        // i takes 10, 20, ..., 90, which gives nine interior lines; the 0 and 100 positions are
        // the polygon's own edges and are not drawn.
        for (int i = 10; i < 100; i = i + 10)
            {
            Point p1 = line1.position (i);
            Point p2 = line2.position (i);
            g.drawLine (p1.x, p1.y, p2.x, p2.y);
            }
        }
    private void fillLines (Graphics2D g, Line line1, Line line2)
        {
        g.setColor (m_BandColor);
        // i takes 10, 30, 50, 70, 90, and each band covers i to i+10, giving five bands (10-20,
        // 30-40, ..., 90-100); the gaps 0-10, 20-30 and so on stay unfilled.
        for (int i = 10; i < 100; i = i + 20)
            {
            Point p1 = line1.position (i);
            Point p2 = line2.position (i);
            // p3 comes from line2 and p4 from line1 so the four corners run around the band in
            // order instead of crossing into a bow-tie.
            Point p3 = line2.position (i + 10);
            Point p4 = line1.position (i + 10);
            int x[] = {p1.x, p2.x, p3.x, p4.x};
            int y[] = {p1.y, p2.y, p3.y, p4.y};
            g.fillPolygon (x, y, 4);
            }
        }
    private Color m_LineColor;
    private Color m_BandColor;
    }
