/*
 * Finds where the ellipse inscribed in the rectangle meets the ray from its center toward a point:
 * x is scaled so the ellipse becomes a circle, the point is projected onto it, then x is unscaled.
 */
package com.alvator.canvas.geometry;

import java.awt.Point;
import java.awt.geom.Point2D;

public class Ellipse
{
	public Ellipse (RectangleEx rc)
	{
		m_Rect = rc;
	}

	public Point closestPointTo (Point pt)
	{
		Point center = m_Rect.center ();
		// At the center the direction is undefined and d would be zero, so the top-middle point is
		// returned.
		if (center.equals (pt))
			return new Point (center.x, m_Rect.top);

		double m1 = (double) m_Rect.height () / 2.;
		double m2 = (double) m_Rect.width () / 2.;

		// Adjust for non-circular ellipses.
		double x1 = (double) (pt.x - center.x) * m1 / m2;
		Point2D.Double pt1 = new Point2D.Double (x1, pt.y - center.y);
		double d = pt1.distance (0, 0);
		double ratio = m1 / d;

		// Reverse adjustment to x coordinate.
		int x2 = center.x + (int) ((ratio * pt1.x) * m2 / m1);
		int y2 = center.y + (int) (ratio * pt1.y);

		return new Point (x2, y2);
	}

	private RectangleEx m_Rect;
}
