/*
 * Holds a shared stroke constant for Java2D drawing.
 */
package com.alvator.graphics;

import java.awt.BasicStroke;
import java.awt.Stroke;

public interface GraphicsConstants {

	/**
	 * A zero width draws the thinnest line the output device can render.
	 */
	public static final Stroke THIN_LINE = new BasicStroke(0);

}
