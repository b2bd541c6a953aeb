/*
 * Draws a right-hand chart axis onto one face of a 3D box. Grid lines cross the face at each axis
 * position, tick labels sit just outside the right side, and an optional title runs along it. Each
 * position's location is a 0..1 fraction that becomes a percentage along 3D edges built from the
 * owner's vertices 0, 3, 4 and 5, and the RenderContext projects that point to the screen. render
 * and getBoundingBox both call buildLabels, so the drawn labels and the reported extent come from
 * the same placement.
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

public class RightAxisOverlay extends AbstractAxisOverlay
{
	/**
	 * Passed to Line3d.extend so that the line holding the tick labels lies beyond the face's
	 * right side instead of on it.
	 */
	public static final int TICK_GAP = 10;
	/**
	 * Screen-pixel offset added to the projected x of the axis title.
	 */
	public static final int LABEL_GAP = 30;
 
	public RightAxisOverlay(IAxisValues values)
	{
		m_AxisValues = values;
	}

	public void setTickUi(Color gridColor, Color tickLabelColor, Font tickLabelFont)
	{
		m_GridColor = gridColor;
		m_TickLabelColor = tickLabelColor;
		m_TickLabelFont = tickLabelFont;
	}

	public void setLabelUi(String label, Color labelColor, Font labelFont)
	{
		m_Label = label;
		m_LabelColor = labelColor;
		m_LabelFont = labelFont;
	}

	/**
	 * Appends labels to the caller's list and adds nothing when the axis is hidden. The boxes of
	 * the tick labels are collected in rects so that the title can later be moved clear of them.
	 */
	public void buildLabels(RenderContext cxt, ArrayOf3dPoints ownerPts, List<Label> labels)
	{
		if (!m_AxisValues.isShowAxis())
			return;

		List<Rectangle2D> rects = new ArrayList<Rectangle2D>();
		// Vertex 5 is the lower end and vertex 4 the upper end, matching the bottom edge 0→5 and
		// the top edge 3→4 below; the title uses this edge's midpoint.
		Line3d right = new Line3d(ownerPts.getPoint(5), ownerPts.getPoint(4));
		FontRenderContext frc = cxt.getFontRenderContext();

		if (m_AxisValues.isShowTickLabels())
		{
			Line3d bottomEdge = new Line3d(ownerPts.getPoint(0), ownerPts.getPoint(5));
			Line3d topEdge = new Line3d(ownerPts.getPoint(3), ownerPts.getPoint(4));
			// Extending the bottom and top edges past vertices 5 and 4 gives two points outside
			// the face, and the tick line runs between them.
			Point3d bottomPoint = bottomEdge.extend(TICK_GAP);
			Point3d topPoint = topEdge.extend(TICK_GAP);
			Line3d tickLine = new Line3d(bottomPoint, topPoint);

			int count = m_AxisValues.getPositionCount();
			for (int i = 0; i < count; i++)
			{
				IAxisValues.Position pos = m_AxisValues.getPosition(i);
				// Line3d.position takes a percentage, so a location of 0.25 becomes 25, a quarter
				// of the way from the bottom point to the top point.
				double locPercent = pos.location * 100;
				Point3d pt1 = tickLine.position(locPercent);

				ArrayOf3dPoints pts = new ArrayOf3dPoints(1);
				pts.setPoint(0, pt1.x, pt1.y, pt1.z);
				ArrayOf3dPoints screenPts = cxt.project(pts);
				Point pt = new Point(new Point((int)screenPts.x[0], (int)screenPts.y[0]));

				Label label = new Label(pos.label, pt, ALIGN_LEFT, ORIENT_0, m_TickLabelColor, m_TickLabelFont);
				rects.add(label.getBoundingBox(frc));
				labels.add(label);
			}
		}

		if (StringUtil.notEmpty(m_Label))
		{
			Point3d pt1 = right.position(50);
			// When tick labels exist, the title is rotated 90 and pushed right of them; otherwise
			// the else branch rotates it 270 and puts it beside the edge.
			if (rects.size() > 0)
			{
				ArrayOf3dPoints pts = new ArrayOf3dPoints(1);
				pts.setPoint(0, pt1.x, pt1.y, pt1.z);
				ArrayOf3dPoints screenPts = cxt.project(pts);
				Point pt = new Point((int)screenPts.x[0] + LABEL_GAP, (int)screenPts.y[0]);

				Label label = new Label(m_Label, pt, ALIGN_CENTER, ORIENT_90, m_LabelColor, m_LabelFont);
				// Nudge the axis label right until it clears the tick labels.
				Rectangle2D lrc = label.getBoundingBox(frc);
				// The loop ends only when the recomputed box no longer meets any tick-label box,
				// so it relies on offsetX moving what getBoundingBox reports.
				while (intersects(lrc, rects))
				{
					label.offsetX(5);
					lrc = label.getBoundingBox(frc);
				}

				labels.add(label);
			}
			else
			{
				// The title's x comes from the projected top-right vertex 4 plus LABEL_GAP, and
				// its y comes from the projected midpoint of the right edge.
				Point3d pt2 = ownerPts.getPoint(4);
				ArrayOf3dPoints pts = new ArrayOf3dPoints(2);
				pts.setPoint(0, pt1.x, pt1.y, pt1.z);
				pts.setPoint(1, pt2.x, pt2.y, pt2.z);
				ArrayOf3dPoints screenPts = cxt.project(pts);
				Point pt = new Point((int)screenPts.x[1] + LABEL_GAP, (int)screenPts.y[0]);

				Label label = new Label(m_Label, pt, ALIGN_CENTER, ORIENT_270, m_LabelColor, m_LabelFont);
				labels.add(label);
			}
		}
	}

	/**
	 * Each grid line joins the left edge 0→3 and the right edge 5→4 at the same percentage. Grid
	 * lines are drawn even when isShowAxis is false, because only buildLabels checks that flag.
	 */
	public void render(Graphics2D g, RenderContext cxt, RenderedPolygon owner, Polygon poly)
	{
		ArrayOf3dPoints ownerPts = owner.getPolyhedron().getVertices();
		Line3d left = new Line3d(ownerPts.getPoint(0), ownerPts.getPoint(3));
		Line3d right = new Line3d(ownerPts.getPoint(5), ownerPts.getPoint(4));

		// The two-point array is reused; both points are overwritten before each projection.
		ArrayOf3dPoints pts = new ArrayOf3dPoints(2);
		g.setColor(m_GridColor);

		int count = m_AxisValues.getPositionCount();
		for (int i = 0; i < count; i++)
		{
			IAxisValues.Position pos = m_AxisValues.getPosition(i);
			double locPercent = pos.location * 100;
			Point3d pt1 = left.position(locPercent);
			Point3d pt2 = right.position(locPercent);
			pts.setPoint(0, pt1.x, pt1.y, pt1.z);
			pts.setPoint(1, pt2.x, pt2.y, pt2.z);

			ArrayOf3dPoints screenPts = cxt.project(pts);
			g.drawLine((int)screenPts.x[0], (int)screenPts.y[0], (int)screenPts.x[1], (int)screenPts.y[1]);
		}

		List<Label> labels = new ArrayList<Label>();
		// Labels are built and drawn after the grid lines so that they paint over them.
		buildLabels(cxt, ownerPts, labels);

		for (Label label : labels)
			label.draw(g);
	}

	/**
	 * Returns the union of all label boxes, or null when buildLabels produced no labels. The outer
	 * loop body runs once, because the inner loop uses up the iterator, and union writes into rc
	 * in place.
	 */
	public Rectangle2D getBoundingBox(RenderContext cxt, ArrayOf3dPoints ownerPoints)
	{
		List<Label> labels = new ArrayList<Label>();
		buildLabels(cxt, ownerPoints, labels);

		FontRenderContext frc = cxt.getFontRenderContext();
		Rectangle2D rc = null;
		for (Iterator<Label> it = labels.iterator(); it.hasNext();)
		{
			if (rc == null)
			{
				rc = it.next().getBoundingBox(frc);
				while (it.hasNext())
					Rectangle2D.union(rc, it.next().getBoundingBox(frc), rc);
			}
		}

		return rc;
	}

	private Color m_GridColor = Color.gray;
	private Color m_TickLabelColor = Color.blue;
	private Font m_TickLabelFont = ChartWorld.DEFAULT_LABEL_FONT;
	private String m_Label;
	private Color m_LabelColor = Color.black;
	private Font m_LabelFont = ChartWorld.DEFAULT_LABEL_FONT;
	private IAxisValues m_AxisValues;
}
