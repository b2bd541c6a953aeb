/*
 * A shared, empty shape with type 0, no bounds, no name and no geometry, which is never hit.
 */
package com.alvator.map.shapefile;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public final class SHPNull extends SHPShape {
	
	public static final SHPNull NULL = new SHPNull();
	
	private SHPNull() {
	}

	public int getType() {
		return 0;
	}

	/**
	 * Overridden as a no-op so that the single shared instance never collects attributes from the
	 * records it stands for.
	 */
	public void addAttribute(String name, String value) {
		// nop
	}

	public Rectangle2D getBounds() {
		return null;
	}

	public String getName() {
		return null;
	}

	public Shape getShape() {
		return null;
	}

	public boolean isHit(Point2D pt) {
		return false;
	}

}
