/*
 * Contract for painted items: paint bounds, hit testing and drawing.
 */
package com.alvator.canvas.corego;

import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Graphics2D;
import java.awt.Point;

public interface Drawable
{
    RectangleEx getPaintRect();
	boolean contains(Point pt);
	void draw(Graphics2D g);
}
