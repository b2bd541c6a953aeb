/*
 * Shrinks a rectangle by insets: the origin moves by left and top, and the size loses both sides
 * on each axis.
 */
package com.alvator.map.view;

import java.awt.Insets;
import java.awt.Rectangle;

public class ViewUtil
{
	public static Rectangle inset(Rectangle rc, Insets in)
	{
		int x = rc.x + in.left;
		int y = rc.y + in.top;
		int width = rc.width - in.left - in.right;
		int height = rc.height - in.top - in.bottom;
		return new Rectangle(x, y, width, height);
	}
}
