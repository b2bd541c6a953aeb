/*
 * A named polygon with type 3, built from one or more closed rings; its bounds are kept exactly as
 * the caller passes them.
 */
package com.alvator.map.shapefile;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class SHPPolygon extends SHPShape {

	private final String m_Name;
	private final Rectangle2D m_Bounds;
	private final GeneralPath m_Shape;

	public SHPPolygon(String name, Rectangle2D bounds, int[] parts, Point2D[] points) {
		m_Name = name;
		m_Bounds = bounds;
		m_Shape = new GeneralPath();
		for (int i = 0; i < parts.length; i++) {
			// parts holds the start index of each ring in points. With parts {0, 4} and 9 points,
			// ring 0 uses points 0 to 3 and ring 1 uses points 4 to 8. Coordinates are narrowed to
			// float.
			int last = (i == parts.length - 1) ? points.length : parts[i + 1];
			Point2D pt = points[parts[i]];
			m_Shape.moveTo((float) pt.getX(), (float) pt.getY());
			for (int j = parts[i] + 1; j < last; j++) {
				pt = points[j];
				m_Shape.lineTo((float) pt.getX(), (float) pt.getY());
			}
			m_Shape.closePath();
		}
	}

	public int getType() {
		return 3;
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
		// Uses the GeneralPath's area test, so a point inside any ring counts under the path's
		// winding rule.
		return m_Shape.contains(pt);
	}

}
