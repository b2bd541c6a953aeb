package com.alvator.map;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * One shape of a map: a point (type 1) or a polygon or line (type 3); 0 is the null shape.
 */
public interface IShape {
	int getType();

	String getName();

	String getToolTip();

	String getAttribute(String name);

	Shape getShape();

	Rectangle2D getBounds();

	boolean isHit(Point2D pt);
}
