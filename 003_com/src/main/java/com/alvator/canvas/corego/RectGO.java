package com.alvator.canvas.corego;

import com.alvator.canvas.geometry.Geometry;
import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.List;
import java.util.Map;

/**
 * RectGO - a GO occupying a rectangle with a minimum size. By default it clears its background and draws
 * its border, and provides four corner handles for resizing.
 */
public abstract class RectGO extends GO
{
	public RectGO()
	{
		// A new rectangle starts at the origin with the minimum size.
		m_Rect = new RectangleEx(0, 0, m_MinWidth, m_MinHeight);
	}
	
	/**
	 * All the information we expect to save in a persistent store is returned in this map.
	 */
	@Override
	public Map<String, String> getProperties()
	{
		Map<String, String> map = super.getProperties();
		// Stored as text and read back with new RectangleEx(value) in setProperty, so both forms
		// must round-trip.
		map.put(RECT, m_Rect.toString());
		map.put(MINWIDTH, Integer.toString(m_MinWidth));
		map.put(MINHEIGHT, Integer.toString(m_MinHeight));
		return map;
	}
	
	@Override
    public RectangleEx getRect()
	{
		// A copy is returned, so callers cannot change the bounds directly.
		return (RectangleEx) m_Rect.clone();
	}

	/**
	 * The paint rectangle is the enclosing rectangle.
     */
	@Override
    public RectangleEx getPaintRect()
	{
		return getRect(); 
	}
	
	/**
	 * The snap rectangle is the enclosing rectangle.
	 */
	@Override
    public RectangleEx getSnapRect()
	{
		return getRect();
	}
	
	@Override
    public boolean contains(Point pt)
	{
		return m_Rect.contains(pt);
	}
		
	/**
	 * Set the rectangle, enlarging it to the minimum size if needed.
	 */
	@Override
    public void setRect(RectangleEx rc)
	{
		m_Rect = (RectangleEx) rc.clone();
		// Only right and bottom are extended; left and top stay, e.g. left 5 and width 10 with a
		// minimum of 40 gives right 45.
		if (m_Rect.width()  < m_MinWidth) m_Rect.right = m_Rect.left + m_MinWidth;
		if (m_Rect.height() < m_MinHeight) m_Rect.bottom = m_Rect.top + m_MinHeight;
	}
	
	@Override
    public void setPoint(Point pt) {
		// Right and bottom are set first because width() and height() read the current left and
		// top.
		m_Rect.right  = pt.x + m_Rect.width();
		m_Rect.bottom = pt.y + m_Rect.height();
		m_Rect.left = pt.x;
		m_Rect.top = pt.y;
	}

	@Override
    public void move(int offx, int offy)
	{
		m_Rect.move(offx, offy);
		IParentGO parent = getParentGO();
		// After moving, the rectangle is limited to the parent's child area; a parent GO is
		// required.
		m_Rect.limitTo(parent.getChildRect());
	}
	
	/**
	 * Calculate where a line going to this point should intersect us.
	 */
	@Override
    public Point snapToEdge(Point pt) {
		return Geometry.closestPointOnRectangle(getRect(), pt);
	}

	/**
	 * Handle ids 1 to 4 are the corners, clockwise from the top left.
	 */
	@Override
    public synchronized Point getHandlePoint(Handle h) {
		// Case 3 is bottom right and case 4 bottom left, keeping the clockwise order.
		switch (h.getId()) {
			case 1: return new Point(m_Rect.left, m_Rect.top);
			case 2: return new Point(m_Rect.right, m_Rect.top);
			case 4: return new Point(m_Rect.left, m_Rect.bottom);
			case 3: return new Point(m_Rect.right, m_Rect.bottom);
		}
		assert false : "dead end";
		return null;
	}
	
	/**
	 * Moves the dragged corner, keeping the minimum size, and limits the rectangle to the parent's child area.
	 */
	@Override
    public synchronized void setHandlePoint(Handle h, Point pt)
	{
		switch (h.getId()) {
			case 1:
				m_Rect.left = pt.x;
				// If the dragged edge passes the minimum, it is pushed back from the opposite
				// edge: right 100, minimum 40, left dragged to 90 gives left 60.
				if (m_Rect.width()  < m_MinWidth) m_Rect.left = m_Rect.right - m_MinWidth;
				m_Rect.top = pt.y;
				if (m_Rect.height() < m_MinHeight) m_Rect.top = m_Rect.bottom - m_MinHeight;
				break;
	
			case 2:
				m_Rect.right = pt.x;
				if (m_Rect.width()  < m_MinWidth) m_Rect.right = m_Rect.left + m_MinWidth;
				m_Rect.top = pt.y;
				if (m_Rect.height() < m_MinHeight) m_Rect.top = m_Rect.bottom - m_MinHeight;
				break;
	
			case 3:
				m_Rect.right = pt.x;
				if (m_Rect.width()  < m_MinWidth) m_Rect.right = m_Rect.left + m_MinWidth;
				m_Rect.bottom = pt.y;
				if (m_Rect.height() < m_MinHeight) m_Rect.bottom = m_Rect.top + m_MinHeight;
				break;

			case 4:
				m_Rect.left = pt.x;
				if (m_Rect.width()  < m_MinWidth) m_Rect.left = m_Rect.right - m_MinWidth;
				m_Rect.bottom = pt.y;
				if (m_Rect.height() < m_MinHeight) m_Rect.bottom = m_Rect.top + m_MinHeight;
				break;

			default:
				assert false : "dead end";
				break;
		}
		// The limit is applied after the minimum-size adjustment, so the parent area takes
		// precedence.
		IParentGO parent = getParentGO();
		m_Rect.limitTo(parent.getChildRect());
	}
	
	@Override
    public Object clone()
	{
		RectGO go = (RectGO) super.clone();
		go.m_Rect = (RectangleEx) m_Rect.clone();
		go.m_MinWidth  = m_MinWidth;
		go.m_MinHeight = m_MinHeight;
		return go;
	}  

	/**
	 * Restores a property saved by getProperties().
	 */
	@Override
    public void setProperty(String name, String value) {
		if (name.equals(RECT)) {
			// The stored rectangle is restored as saved, without re-applying the minimum size.
			m_Rect = new RectangleEx(value);
		} else if (name.equals(MINWIDTH)) {
			// A non-numeric value throws NumberFormatException.
			m_MinWidth = Integer.parseInt(value);
		} else if (name.equals(MINHEIGHT)) {
			m_MinHeight = Integer.parseInt(value);
		} else {
			super.setProperty(name, value);
		}
	}	
	
	/**
	 * Provide reasonable defaults for drawing boxes etc
	 */
	@Override
    public void draw(Graphics2D g)
	{
		drawBox(g);
	}
	
	protected void drawBox(Graphics2D g)
	{
		// Filling white before the black border hides whatever lies underneath.
		g.setColor(Color.white);
		g.fillRect(m_Rect.left, m_Rect.top, m_Rect.width(), m_Rect.height());
		g.setColor(Color.black);
		g.drawRect(m_Rect.left, m_Rect.top, m_Rect.width(), m_Rect.height());
	}
	
	@Override
	protected void buildHandles(List<Handle> list, boolean editable) {
		list.add(new Handle(1, this, Cursor.NW_RESIZE_CURSOR, editable));
		list.add(new Handle(2, this, Cursor.NE_RESIZE_CURSOR, editable));
		list.add(new Handle(3, this, Cursor.SE_RESIZE_CURSOR, editable));
		list.add(new Handle(4, this, Cursor.SW_RESIZE_CURSOR, editable));
	}

	// minimum size of the rectangle
	protected int m_MinWidth  = 40;
	protected int m_MinHeight = 40;

	protected RectangleEx m_Rect;
    
	protected static final int MARGIN = -5;

	protected static final String RECT = "rect";
	protected static final String MINWIDTH = "minwidth";
	protected static final String MINHEIGHT = "minheight";
}
