/*
 * Mutable integer rectangle kept as four public edges, with width and height derived as right -
 * left and bottom - top. Constructors take edge pairs, a point plus a size, a single point, an AWT
 * Rectangle or the "(l,t,r,b)" text that toString writes. Mutators such as grow, move, normalize,
 * limitTo and constrainTo change this object and return it for chaining, whereas union builds a
 * new one. Only normalize puts the edges in order, and contains counts all four edges as inside.
 */
package com.alvator.canvas.geometry;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class RectangleEx implements Cloneable
{
	@Override
	public String toString ()
	{
		return "(" + left + "," +  top + "," + right + "," + bottom + ")";
	}

	public RectangleEx (int x1, int y1, int x2, int y2)
	{
		left = x1;
		top = y1;
		right = x2;
		bottom = y2;
	}

	/**
	 * Right and bottom are edges, so a 10 by 5 size at (2,3) gives (2,3,12,8).
	 */
	public RectangleEx (Point pt, Dimension dim) 
	{
		left = pt.x;
		top = pt.y;
		right = pt.x + dim.width;
		bottom = pt.y + dim.height;
	}

	public RectangleEx (Point pt1, Point pt2)
	{
		left = pt1.x;
		top = pt1.y;
		right = pt2.x;
		bottom = pt2.y;
	}

	/**
	 * Zero-size rectangle at one point; isEmpty is true for it.
	 */
	public RectangleEx (int x1, int y1) 
	{
		left = x1;
		top = y1;
		right = x1;
		bottom = y1;
	}

	public RectangleEx (Point pt) 
	{
		left = pt.x;
		top = pt.y;
		right = pt.x;
		bottom = pt.y;
	}

	public RectangleEx (String s)
	{
		try 
		{
			// Brackets and commas are all delimiters, so "(1,2,3,4)" yields four tokens in the
			// order toString writes them.
			StringTokenizer st = new StringTokenizer (s, "(,)", false);

			left = Integer.parseInt (st.nextToken ());
			top = Integer.parseInt (st.nextToken ());
			right = Integer.parseInt (st.nextToken ());
			bottom = Integer.parseInt (st.nextToken ());
		} 
		catch (NumberFormatException ex) 
		{
			// Any unparsable number resets all four edges to zero, including those already read,
			// and logs a warning.
			left = 0;
			top = 0;
			right = 0;
			bottom = 0;
			Logger.getLogger (RectangleEx.class).warn ("Error parsing \"" + s + "\": " + ex, ex);
		}
	}

	public RectangleEx (Rectangle r)
	{
		left = r.x;
		top = r.y;
		right = r.x + r.width;
		bottom = r.y + r.height;
	}
		
	public Point leftTop () { return new Point (left, top); }
	public Point rightTop () { return new Point (right, top); }
	public Point leftBottom () { return new Point (left, bottom); }
	public Point rightBottom () { return new Point (right, bottom); }
	/**
	 * Integer division truncates, so (0,0,5,5) centers at (2,2).
	 */
	public Point center () { return new Point (left + (right - left) / 2, top + (bottom - top) / 2); }
	public int verticalCenter () { return top + (bottom - top) / 2; }
	public int horizontalCenter () { return left + (right - left) / 2; }

	public void leftTop (Point pt) { left = pt.x; top = pt.y; }
	public void rightTop (Point pt) { right = pt.x; top = pt.y; }
	public void leftBottom (Point pt) { left = pt.x; bottom = pt.y; }
	public void rightBottom (Point pt) { right = pt.x; bottom = pt.y; }

	public RectangleEx grow (int sz)
	{ left -= sz;  top -= sz;  right += sz;  bottom += sz; return this; }

	public RectangleEx grow (int szx, int szy)
	{ left -= szx;  top -= szy;  right += szx;  bottom += szy; return this; }

	public RectangleEx move (int offx, int offy) 
	{
		left += offx;
		top += offy;
		right += offx;
		bottom += offy;
		return this;
	}

	public RectangleEx moveTo (Point pt)
	{
		// Right and bottom are computed from the old left and top, so they must be set before left
		// and top are overwritten.
		right = pt.x + right - left;
		bottom = pt.y + bottom - top;
		left = pt.x;
		top = pt.y;
		return this;
	}

	public int width () { return right - left; }
	public int height () { return bottom - top; }

	public RectangleEx normalize () 
	{
		// Swapping inverted edges makes width and height non-negative; e.g. (10,0,2,5) becomes
		// (2,0,10,5).
		if (right < left) 
		{
			int tmp = right;
			right = left;
			left = tmp;
		}
		if (bottom < top) 
		{
			int tmp = bottom;
			bottom = top;
			top = tmp;
		}
		return this;
	}

	public boolean isEmpty () 
	{
		// Zero or negative width or height both count as empty.
		if (left >= right)
			return true;
		if (top >= bottom)
			return true;

		return false;
	}

	public boolean contains (Point pt) 
	{
		return pt.x >= left && pt.x <= right && pt.y >= top && pt.y <= bottom;
	}

	public boolean contains (RectangleEx rc) 
	{
		return 	rc.left >= left &&
			rc.right <= right &&
			rc.top >= top &&
			rc.bottom <= bottom;
	}

	public boolean intersects (RectangleEx rc) 
	{
		int leftTopX = Math.max (rc.left, left);
		int leftTopY = Math.max (rc.top, top);
		int rightBottomX = Math.min (rc.right, right);
		int rightBottomY = Math.min (rc.bottom, bottom);

		// Overlap extents of zero count, so rectangles sharing just an edge intersect.
		return (rightBottomX - leftTopX) >= 0 &&
			(rightBottomY - leftTopY) >= 0;
	}

	@Override
	public boolean equals (Object obj) 
	{
		if (!(obj instanceof RectangleEx)) 
		{
			return false;
		}

		RectangleEx rc = (RectangleEx) obj;

		return left == rc.left && 
			right == rc.right &&
			top == rc.top &&
			bottom == rc.bottom;
	}

	@Override
	public Object clone () 
	{
		try 
		{
			// Every field is an int, so the copy made by Object.clone shares nothing with the
			// original.
			return super.clone ();
		}
		catch (CloneNotSupportedException ex) 
		{
			throw new RuntimeException ("RectangleEx clone not supported", ex);
		}
	}

	public RectangleEx limitTo (RectangleEx rc) 
	{
		// Clips each edge into rc independently, which can shrink the rectangle.
		if (left < rc.left) left = rc.left;
		if (top < rc.top) top = rc.top;
		if (right > rc.right) right = rc.right;
		if (bottom > rc.bottom) bottom = rc.bottom;

		return this;
	}

	public RectangleEx constrainTo (RectangleEx rc) 
	{
		int w = width ();
		int h = height ();

		// Slides the rectangle into rc while keeping its size; left and top take precedence, so
		// one wider than rc ends aligned to rc.left and sticks out on the right. E.g. (-3,0,2,4)
		// inside (0,0,10,10) becomes (0,0,5,4).
		if (left < rc.left) { left = rc.left; right = left + w; }
		else if (right > rc.right) { right = rc.right; left = right - w; }

		if (top < rc.top) { top = rc.top; bottom = top + h; }
		else if (bottom > rc.bottom) { bottom = rc.bottom; top = bottom - h; }

		return this;
	}

	public RectangleEx union (RectangleEx rc) 
	{
		// Builds a new bounding rectangle and leaves this one unchanged.
		int l = (left < rc.left) ? left : rc.left;
		int t = (top < rc.top) ? top : rc.top;
		int r = (right > rc.right) ? right : rc.right;
		int b = (bottom > rc.bottom) ? bottom : rc.bottom;

		return new RectangleEx (l, t, r, b);
	}

	public RectangleEx union (Point pt)
	{
		int l = (left < pt.x) ? left : pt.x;
		int t = (top < pt.y) ? top : pt.y;
		int r = (right > pt.x) ? right : pt.x;
		int b = (bottom > pt.y) ? bottom : pt.y;

		return new RectangleEx (l, t, r, b);
	}
		
	public int left, top, right, bottom;
}
