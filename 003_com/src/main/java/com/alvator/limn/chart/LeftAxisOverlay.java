/*
 * Draws a vertical axis on a four-cornered face of a rendered polyhedron. It draws grid lines
 * across the face at each axis position, right-aligned tick labels beside the left edge, and an
 * optional title that reads bottom to top. Vertices 1 to 2 form the left edge and 0 to 3 the
 * right. buildLabels turns IAxisValues positions into Label objects in screen space through the
 * RenderContext projection. render draws the grid lines and then those labels, while
 * getBoundingBox builds the same labels only to measure them. Tick labels are built before the
 * title because the title is pushed left until it clears their boxes.
 */
package com.alvator.limn.chart;

import com.alvator.limn.ArrayOf3dPoints;
import com.alvator.limn.Line3d;
import com.alvator.limn.RenderContext;
import com.alvator.limn.RenderedPolygon;
import com.alvator.util.Point3d;
import com.alvator.util.StringUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LeftAxisOverlay extends AbstractAxisOverlay
    {
    public LeftAxisOverlay (IAxisValues values)
        {
        m_AxisValues = values;
        }

    public void setTickUi (Color gridColor,
                           Color tickLabelColor,
                           Font tickLabelFont)
        {
        m_GridColor = gridColor;
        m_TickLabelColor = tickLabelColor;
        m_TickLabelFont = tickLabelFont;
        }

    public void setFirstTickLabelOffset (Point pt)
        {
        m_FirstTickLabelOffset = pt;
        }

    public void setLabelUi (String label,
                            Color labelColor,
                            Font labelFont)
        {
        m_Label = label;
        m_LabelColor = labelColor;
        m_LabelFont = labelFont;
        }

    /**
     * Appends to labels rather than replacing them, and adds nothing when the axis is hidden.
     * rects collects each tick label's box for the overlap test on the title.
     */
    public void buildLabels (RenderContext cxt,
                             ArrayOf3dPoints ownerPts,
                             java.util.List<Label> labels)
        {
        if (! m_AxisValues.isShowAxis ())
            return;
        java.util.List<Rectangle2D> rects = new ArrayList<Rectangle2D> ();
        Line3d left = new Line3d (ownerPts.getPoint (1), ownerPts.getPoint (2));
        FontRenderContext frc = cxt.getFontRenderContext ();
        // build tick labels
        if (m_AxisValues.isShowTickLabels ())
            {
            Line3d bottomEdge = new Line3d (ownerPts.getPoint (0), ownerPts.getPoint (1));
            Line3d topEdge = new Line3d (ownerPts.getPoint (3), ownerPts.getPoint (2));
            // Tick labels follow a line whose ends Line3d.extend derives from the bottom and top
            // edges using TICK_GAP, rather than the left edge itself.
            Point3d bottomPoint = bottomEdge.extend (TICK_GAP);
            Point3d topPoint = topEdge.extend (TICK_GAP);
            Line3d tickLine = new Line3d (bottomPoint, topPoint);
            int count = m_AxisValues.getPositionCount ();
            for (int i = 0; i < count; i++)
                {
                IAxisValues.Position pos = m_AxisValues.getPosition (i);
                // Position locations are fractions from 0 to 1, while Line3d.position takes a
                // percent, so 0.4 becomes 40.
                double locPercent = pos.location * 100.0;                
                Point3d pt1 = tickLine.position (locPercent);
                // shift slightly left of the tick line
                ArrayOf3dPoints pts = new ArrayOf3dPoints (1);
                // The 5-unit shift is made in model x before projection, so its size on screen
                // depends on the projection.
                pts.setPoint (0, pt1.x - 5, pt1.y, pt1.z);

                ArrayOf3dPoints screenPts = cxt.project (pts);
                Point pt = new Point ((int) screenPts.x [0], (int) screenPts.y [0]);
                // Only the first position's label gets the configured extra offset, which defaults
                // to (0, 0).
                if (i == 0)
                    {
                    pt.x += m_FirstTickLabelOffset.x;
                    pt.y += m_FirstTickLabelOffset.y;
                    }
                // right aligned, not rotated
                Label label = new Label (pos.label, 
                                         pt, 
                                         ALIGN_RIGHT, 
                                         ORIENT_0, 
                                         m_TickLabelColor, 
                                         m_TickLabelFont);
                // Boxes are measured now, before the title exists, so the loop below can test
                // against them.
                rects.add (label.getBoundingBox (frc));
                labels.add (label);
                }
            }
        // build axis label
        if (StringUtil.notEmpty (m_Label))
            {
            // Midpoint of the left edge, since position takes a percent.
            Point3d pt1 = left.position (50);
            if (rects.size () > 0)
                {
                ArrayOf3dPoints pts = new ArrayOf3dPoints (1);
                pts.setPoint (0, pt1.x, pt1.y, pt1.z);
                ArrayOf3dPoints screenPts = cxt.project (pts);
                // Starts LABEL_GAP (30) pixels left of the projected midpoint. The loop below
                // moves it further if needed.
                Point pt = new Point ((int) screenPts.x [0] - LABEL_GAP, 
                                      (int) screenPts.y [0]);
                // centred, turned a quarter turn anticlockwise
                Label label = new Label (m_Label, 
                                         pt, 
                                         ALIGN_CENTER, 
                                         ORIENT_270, 
                                         m_LabelColor, 
                                         m_LabelFont);
                // move left until clear of the tick labels
                Rectangle2D lrc = label.getBoundingBox (frc);
                // Steps 5 pixels left per pass and re-measures each time. It stops as soon as
                // intersects reports no overlap with the tick label boxes, and it never moves
                // right.
                while (intersects (lrc, rects))
                    {
                    label.offsetX (-5);
                    lrc = label.getBoundingBox (frc);
                    }
                labels.add (label);
                }
            else
                {
                Point3d pt2 = ownerPts.getPoint (2);
                ArrayOf3dPoints pts = new ArrayOf3dPoints (2);
                pts.setPoint (0, pt1.x, pt1.y, pt1.z);
                pts.setPoint (1, pt2.x, pt2.y, pt2.z);
                ArrayOf3dPoints screenPts = cxt.project (pts);
                // Without tick labels, x comes from projected vertex 2, the end the left edge
                // shares with the top edge, and y comes from the projected midpoint.
                Point pt = new Point ((int) screenPts.x [1] - LABEL_GAP, 
                                      (int) screenPts.y [0]);
                Label label = new Label (m_Label, 
                                         pt,
                                         ALIGN_CENTER, 
                                         ORIENT_270, 
                                         m_LabelColor, 
                                         m_LabelFont);
                labels.add (label);
                }
            }
        }

    /**
     * Grid lines are drawn for every position even when isShowAxis is false. Only the labels
     * depend on that flag, because buildLabels then adds none.
     */
    public void render (Graphics2D g,
                        RenderContext cxt,
                        RenderedPolygon owner,
                        Polygon poly)
        {
        ArrayOf3dPoints ownerPts = owner.getPolyhedron ().getVertices ();
        Line3d left = new Line3d (ownerPts.getPoint (1), ownerPts.getPoint (2));
        Line3d right = new Line3d (ownerPts.getPoint (0), ownerPts.getPoint (3));
        // One two-point array serves every grid line, because both slots are overwritten before
        // each projection.
        ArrayOf3dPoints pts = new ArrayOf3dPoints (2);
        g.setColor (m_GridColor);
        int count = m_AxisValues.getPositionCount ();
        for (int i = 0; i < count; i++)
            {
            IAxisValues.Position pos = m_AxisValues.getPosition (i);
            double locPercent = pos.location * 100.0;
            Point3d pt1 = left.position (locPercent);
            Point3d pt2 = right.position (locPercent);
            pts.setPoint (0, pt1.x, pt1.y, pt1.z);
            pts.setPoint (1, pt2.x, pt2.y, pt2.z);
            ArrayOf3dPoints screenPts = cxt.project (pts);
            g.drawLine ((int) screenPts.x [0], (int) screenPts.y [0],
                        (int) screenPts.x [1], (int) screenPts.y [1]);
            }
        java.util.List<Label> labels = new ArrayList<Label> ();
        buildLabels (cxt, ownerPts, labels);
        for (Label label : labels)
            {
            label.draw (g);
            }
        }

    /**
     * Returns the union of every label's grown box, or null when no labels are built, as for a
     * hidden axis. The first box serves as the accumulator that union writes into, which works
     * because Label.getBoundingBox returns a new Rectangle2D.Double on each call.
     */
    public Rectangle2D getBoundingBox (RenderContext cxt,
                                       ArrayOf3dPoints ownerPoints)
        {
        java.util.List<Label> labels = new ArrayList<Label> ();
        buildLabels (cxt, ownerPoints, labels);
        FontRenderContext frc = cxt.getFontRenderContext ();
        Rectangle2D rc = null;
        Iterator<Label> it = labels.iterator ();
        if (it.hasNext ())
            {
            rc = it.next ().getBoundingBox (frc);
            while (it.hasNext ())
                Rectangle2D.union (rc, it.next ().getBoundingBox (frc), rc);
            }
        return rc;
        }

    /**
     * TICK_GAP is passed to Line3d.extend, while LABEL_GAP is subtracted from screen x in pixels.
     */
    public static final int TICK_GAP = 10;
    public static final int LABEL_GAP = 30;

    private IAxisValues m_AxisValues;

    private Color m_GridColor = Color.gray;

    private Color m_TickLabelColor = Color.black;
    private Font  m_TickLabelFont = ChartWorld.DEFAULT_LABEL_FONT;
    private String m_Label;

    private Color m_LabelColor = Color.black;
    private Font  m_LabelFont = ChartWorld.DEFAULT_LABEL_FONT;

    private Point m_FirstTickLabelOffset = new Point (0, 0);
    }
