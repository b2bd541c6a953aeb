/*
 * A named polyline with type 2, built from open subpaths; it is hit only by points that lie on one
 * of its segments.
 */
package com.alvator.map.shapefile;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class SHPPolyline extends SHPShape {

	private final String m_Name;
	private final Rectangle2D m_Bounds;
	private final GeneralPath m_Shape;

	/**
	 * parts uses the same layout as SHPPolygon, but subpaths are left open, and isHit tests the
	 * line's segments, not the area they would enclose.
	 */
	public SHPPolyline(String name, Rectangle2D bounds, int[] parts, Point2D[] points) {
		m_Name = name;
		m_Bounds = bounds;
		m_Shape = new GeneralPath();
		for (int i = 0; i < parts.length; i++) {
			int last = (i == parts.length - 1) ? points.length : parts[i + 1];
			Point2D pt = points[parts[i]];
			m_Shape.moveTo((float) pt.getX(), (float) pt.getY());
			for (int j = parts[i] + 1; j < last; j++) {
				pt = points[j];
				m_Shape.lineTo((float) pt.getX(), (float) pt.getY());
			}
		}
	}

	public int getType() {
		return 2;
	}

	public Rectangle2D getBounds() {
		return m_Bounds;
	}

	public String getName() {
		return m_Name;
	}

	public Shape getShape() {
		return m_Shape;
	}

	public boolean isHit(Point2D pt) {
		double[] c = new double[6];
		// x and y hold the previous vertex. A move-to is not tested but still updates them, so a
		// new subpath starts from its own first point.
		double x = 0, y = 0;
		for (PathIterator it = m_Shape.getPathIterator(null); !it.isDone(); it.next()) {
			// The distance must be exactly zero. For the segment (0,0)-(2,0), the point (1,0) is a
			// hit but (1,0.001) is not.
			if (it.currentSegment(c) == PathIterator.SEG_LINETO && Line2D.ptSegDist(x, y, c[0], c[1], pt.getX(), pt.getY()) == 0) {
				return true;
			}
			x = c[0];
			y = c[1];
		}
		return false;
	}
}
