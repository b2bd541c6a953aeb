/*
 * Models the infinite line through two points, classed at construction as vertical, horizontal or
 * slanted with y = m_Gradient * x + m_C, and answers nearest-point and distance queries. The
 * Inclusive variants project onto the line first, then test the result against the segment's
 * bounding box via pointOnLineInclusive and fall back to an endpoint.
 */
package com.alvator.canvas.geometry;

import java.awt.Point;

public class Line
{
	public Line (Point p1, Point p2)
	{
		m_StartPoint = p1;
		m_EndPoint = p2;

		// Coincident points also land here as VERTICAL. m_C holds the x for vertical lines, the y
		// for horizontal ones and the y-intercept otherwise; e.g. (0,0),(2,4) gives gradient 2 and
		// intercept 0.
		if (p1.x == p2.x)
		{
			m_Slope = VERTICAL;
			m_C = p1.x;
		}
		else if (p1.y == p2.y)
		{
			m_Slope = HORIZONTAL;
			m_C = p1.y;
		}
		else
		{
			m_Gradient = (double) (p1.y - p2.y) / (p1.x - p2.x);
			m_C = p1.y - m_Gradient * p1.x;
		}
	}

	public Point closestPointTo (Point pt)
	{
		if (m_Slope == VERTICAL)
		{
			return new Point ((int) m_C, pt.y);
		}
		else if (m_Slope == HORIZONTAL)
		{
			return new Point (pt.x, (int) m_C);
		}
		else
		{
			double m1 = m_Gradient; // Gradient y = m1 * x + c1.
			double c1 = m_C;
			// tan(pi/2 - atan|m1|) equals 1/|m1|, and the sign flip on the next line makes m2 =
			// -1/m1.
			double m2 = Math.tan (Math.PI / 2. - Math.atan (Math.abs (m1))); // Inverse gradient.
			m2 = m1 < 0 ? m2 : -m2; // Perpendicular gradient has the opposite sign.

			// (pt.x, pt.y) is a point on a line having gradient m2.
			double c2 = pt.y - m2 * pt.x; // Inverse gradient, y = m2 * x + c2.

			// Intersection of the two lines; for (0,0),(2,4) and target (5,0): m2 = -0.5, c2 =
			// 2.5, dx = 2.5 / 2.5 = 1, dy = 2, giving (1,2). Casting truncates rather than rounds.
			double dx = (c2 - c1) / (m1 - m2);
			double dy = m1 * dx + c1;

			return new Point ((int) dx, (int) dy);
		}
	}

	public Point closestPointToInclusive (Point pt)
	{
		Point ptOL = closestPointTo (pt);

		// Outside the segment, the endpoint nearer the projected point is returned, with ties
		// going to the start.
		if (pointOnLineInclusive (ptOL))
			return ptOL;
		else
			return Geometry.distanceBetweenPoints (m_StartPoint, ptOL) <= // Closer to start.
				Geometry.distanceBetweenPoints (m_EndPoint, ptOL) ? m_StartPoint : m_EndPoint;
	}

	public double distanceToPoint (Point pt)
	{
		if (m_Slope == VERTICAL)
		{
			return Math.abs ((double) pt.x - m_C);
		}
		else if (m_Slope == HORIZONTAL)
		{
			return Math.abs ((double ) pt.y - m_C);
		}
		else
		{
			// Point-to-line distance |m x - y + c| / sqrt(m^2 + 1); target (5,0) on y = 2x gives
			// 10 / sqrt(5), about 4.47.
			double nu = m_Gradient * pt.x - pt.y + m_C;

			return Math.abs (nu / Math.sqrt (Math.pow (m_Gradient, 2.) + 1.));
		}
	}

	public double distanceToPointInclusive (Point pt)
	{
		Point ptOL = closestPointTo (pt);

		if (pointOnLineInclusive (ptOL))
			return distanceToPoint (pt);
		else
			return Math.min (Geometry.distanceBetweenPoints (m_StartPoint, pt), Geometry.distanceBetweenPoints (m_EndPoint, pt));
	}

	public int slope () 
	{
		return m_Slope;
	}

	public double gradient ()
	{
		return m_Gradient;
	}

	private boolean pointOnLineInclusive (Point pt)
	{
		int minX = Math.min (m_StartPoint.x, m_EndPoint.x);
		int maxX = Math.max (m_StartPoint.x, m_EndPoint.x);
		int minY = Math.min (m_StartPoint.y, m_EndPoint.y);
		int maxY = Math.max (m_StartPoint.y, m_EndPoint.y);
		
		// Axis-aligned lines check only the coordinate that varies, since the projection already
		// sits on the fixed one.
		if (m_Slope == VERTICAL)
			return minY <= pt.y && maxY >= pt.y;
		else if (m_Slope == HORIZONTAL)
			return minX <= pt.x && maxX >= pt.x;
		else
			return minY <= pt.y && maxY >= pt.y && minX <= pt.x && maxX >= pt.x;
	}

	private int m_Slope = ANGLE;
	private Point m_StartPoint;
	private Point m_EndPoint;
	private double m_Gradient;  // Gradient y = m1 * x + c1.
	private double m_C;

	public static final int ANGLE = 0;
	public static final int VERTICAL = 1;
	public static final int HORIZONTAL = 2;
}
