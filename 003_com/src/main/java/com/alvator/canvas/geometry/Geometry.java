/*
 * Static helpers for integer point geometry: stepping inward from a segment's ends, snapping a
 * point onto a line, a segment, an ellipse or a rectangle outline, and measuring distances. Line
 * and ellipse work is handed to a new Line or Ellipse built on each call, and coordinates come
 * back truncated to int Points.
 */
package com.alvator.canvas.geometry;

import java.awt.Dimension;
import java.awt.Point;

public class Geometry
{
	public static Point offsetStart (Point pt1, Point pt2, int len)
	{
		// Moves len pixels from pt1 toward pt2 along the unit direction; e.g. (0,0) to (6,8) with
		// len 5 gives fulllen 10 and (3,4). A zero-length segment returns a copy of pt1 so there
		// is no division by zero.
		Dimension sz = new Dimension (pt2.x - pt1.x, pt2.y - pt1.y);
		double fulllen = Math.sqrt ((double) (sz.width * sz.width +
			sz.height * sz.height));
		if (fulllen == 0)
			return new Point (pt1);
		return new Point ((int) ((double) pt1.x +
			(double) (sz.width * len) / fulllen),
			(int) ((double) pt1.y +
			(double) (sz.height * len) / fulllen));
	}

	public static Point offsetStop (Point pt1, Point pt2, int len)
	{
		// Mirror of offsetStart, stepping back from pt2 toward pt1; (0,0), (6,8) and len 5 give
		// (3,4) here too.
		Dimension sz = new Dimension (pt2.x - pt1.x, pt2.y - pt1.y);
		double fulllen = Math.sqrt ((double) (sz.width * sz.width +
			sz.height * sz.height));
		if (fulllen == 0)
			return new Point (pt2);
		return new Point ((int) ((double) pt2.x -
			(double) (sz.width * len) / fulllen),
			(int) ((double) pt2.y -
			(double) (sz.height * len) / fulllen));
	}

	public static Point closestPointOnLineInclusive (Point pStart, Point pEnd, Point pt)
	{
		Point pt0 = closestPointOnLine (pStart, pEnd, pt);
		int minx = pStart.x <= pEnd.x ? pStart.x : pEnd.x;
		int maxx = pStart.x >= pEnd.x ? pStart.x : pEnd.x;
		int miny = pStart.y <= pEnd.y ? pStart.y : pEnd.y;
		int maxy = pStart.y >= pEnd.y ? pStart.y : pEnd.y;

		// The projection onto the infinite line is kept only inside the segment's bounding box;
		// otherwise the endpoint nearer the target wins, with ties going to pStart.
		if (pt0.x >= minx && pt0.x <= maxx && pt0.y >= miny && pt0.y <= maxy)
			return pt0;
		else
			return distanceBetweenPoints (pStart, pt) <= // closer to start.
				distanceBetweenPoints (pEnd, pt) ?
				pStart : pEnd;
	}

	public static Point closestPointOnLine (Point pStart, Point pEnd, Point pTarget)
	{
		Line ln = new Line (pStart, pEnd);
		return ln.closestPointTo (pTarget);
	}

	public static Point closestPointOnEllipse (RectangleEx rc, Point pTarget)
	{
		Ellipse ep = new Ellipse (rc);
		return ep.closestPointTo (pTarget);
	}

	public static Point closestPointOnRectangle (RectangleEx rc, Point pTarget)
	{
		Point pt = new Point (0, 0);

		// The center has no single nearest edge, so the top-middle point is returned.
		if (rc.center ().equals (pTarget))
			return new Point (rc.center ().x, rc.top);
		else if (rc.contains (pTarget))
		{
			// Inside, only one coordinate changes, pushing the point to the nearest edge, and a
			// tie picks top or bottom. E.g. in (0,0,10,10), (8,7) has xDiff 2 and yDiff 3 and goes
			// to (10,7).
			pt = new Point (pTarget);
			if (pTarget.x - rc.left >= rc.right - pTarget.x)
			{
				int xDiff = rc.right - pTarget.x;
				if (pTarget.y - rc.top >= rc.bottom - pTarget.y)
				{
					int yDiff = rc.bottom - pTarget.y;
					if (xDiff >= yDiff)
						pt.y = rc.bottom;
					else
						pt.x = rc.right;
				}
				else
				{
					int yDiff = pTarget.y - rc.top;
					if (xDiff >= yDiff)
						pt.y = rc.top;
					else
						pt.x = rc.right;
				}
			}
			else 
			{
				int xDiff = pTarget.x - rc.left;
				if (pTarget.y - rc.top >= rc.bottom - pTarget.y)
				{
					int yDiff = rc.bottom - pTarget.y;
					if (xDiff >= yDiff)
						pt.y = rc.bottom;
					else
						pt.x = rc.left;
				}
				else
				{
					int yDiff = pTarget.y - rc.top;
					if (xDiff >= yDiff)
						pt.y = rc.top;
					else
						pt.x = rc.left;
				}
			}
		}
		// Within horizontal range of rectangle so pick top or bottom edge.
		else if (pTarget.x > rc.left && pTarget.x < rc.right)
		{
			pt.x = pTarget.x;
			if (pTarget.y <= rc.center ().y)
				// Above center of rectangle so get top.
				pt.y = rc.top;
			else
				// Below center of rectangle so get bottom.
				pt.y = rc.bottom;
		}
		// Outside horizontal range of rectangle so pick left or right edge.
		else
		{
			// At or beyond a vertical edge, x snaps to that edge and y is clamped into [top,
			// bottom], which gives a corner for diagonal targets.
			if (pTarget.x <= rc.left)
				pt.x = rc.left;
			else
				pt.x = rc.right;

			if (pTarget.y <= rc.top)
				pt.y = rc.top;
			else if (pTarget.y >= rc.bottom)
				pt.y = rc.bottom;
			else
				pt.y = pTarget.y;
		}

		return pt;
	}

	public static double distanceToLine (Point pStart, Point pEnd, Point pTarget)
	{
		Line ln = new Line (pStart, pEnd);
		return ln.distanceToPoint (pTarget);
	}

	/**
	 * Unlike distanceToLine, measures to the segment, falling back to the nearer endpoint when the
	 * projection lies outside it.
	 */
	public static double distanceToLineInclusive (Point pStart, Point pEnd, Point pTarget)
	{
		Line ln = new Line (pStart, pEnd);
		return ln.distanceToPointInclusive (pTarget);
	}

	public static double distanceBetweenPoints (Point p1, Point p2)
	{
		int xDiff = p1.x - p2.x;
		int yDiff = p1.y - p2.y;

		return Math.sqrt ((double) (xDiff * xDiff + yDiff * yDiff));
	}

}
