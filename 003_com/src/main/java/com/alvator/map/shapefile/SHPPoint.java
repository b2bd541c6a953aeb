/*
 * A single named point with type 1; it has no drawable geometry and is never hit.
 */
package com.alvator.map.shapefile;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class SHPPoint extends SHPShape {

	private final String m_Name;
	private final Point2D m_Point;
	private final Rectangle2D m_Bounds;
	
	public SHPPoint(String name, Point2D point) {
		m_Name = name;
		m_Point = point;
		// The bounds are a zero-size rectangle at the point, for example (3, 4, 0, 0); a null
		// point throws here.
		m_Bounds = new Rectangle2D.Double(m_Point.getX(), m_Point.getY(), 0.0, 0.0);
	}
	
	public int getType() {
		return 1;
	}

	public Rectangle2D getBounds() {
		return m_Bounds;
	}

	public String getName() {
		return m_Name;
	}

	public Shape getShape() {
		return null;
	}

	public boolean isHit(Point2D pt) {
		return false;
	}

}
