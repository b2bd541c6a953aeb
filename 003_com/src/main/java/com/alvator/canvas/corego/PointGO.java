/*
 * A graphic placed by one point. It is kept as a rectangle at least m_MinWidth by m_MinHeight,
 * with its only handle at the center. Dragging that handle centers a rectangle of exactly the
 * minimum size on the new point and clips it to the parent's inner area. The rectangle and both
 * minimums are saved and restored as string properties. getRect, getPaintRect and getSnapRect
 * return clones of m_Rect rather than the field itself.
 */
package com.alvator.canvas.corego;

import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.List;
import java.util.Map;

/**
	PointGO is the class to represent a graphic that has a single point. <P>

	By default the provided rectangle is 40x40, but it can
	be set to different widths and heights. <P>
**/
public abstract class PointGO extends GO	{

	public Object clone() 	{
		PointGO go	= (PointGO) super.clone();
		// The clone gets its own clone of the rectangle instead of sharing the same field object.
		go.m_Rect = (RectangleEx) m_Rect.clone();
		go.m_MinWidth = m_MinWidth;
		go.m_MinHeight = m_MinHeight;
		return go;
	}

	public RectangleEx 	getRect()			{ return (RectangleEx) m_Rect.clone(); }
	public void 			setRect(RectangleEx rc) {
		m_Rect = (RectangleEx) rc.clone();
		// Only sizes that are too small are widened, and only by moving the right or bottom edge,
		// so the top-left corner stays put.
		if (m_Rect.width() < m_MinWidth)      { m_Rect.right = m_Rect.left + m_MinWidth; }
		if (m_Rect.height() < m_MinHeight)    { m_Rect.bottom = m_Rect.top + m_MinHeight; }
	}
	public RectangleEx 	getPaintRect()		{ return (RectangleEx) m_Rect.clone(); }
	public RectangleEx 	getSnapRect()		{ return (RectangleEx) m_Rect.clone(); }

	public boolean		contains(Point pt)	{
		return m_Rect.contains(pt);
	}

	public void	setPoint( Point pt )	{
		// Shifts by the distance between the wanted point and the current center, then applies the
		// same minimum-size rule as setRect.
		m_Rect.move( pt.x-m_Rect.center().x, pt.y-m_Rect.center().y);

		if (m_Rect.width() < m_MinWidth)      { m_Rect.right = m_Rect.left + m_MinWidth; }
		if (m_Rect.height() < m_MinHeight)    { m_Rect.bottom = m_Rect.top + m_MinHeight; }
	}


	public abstract Point	snapToEdge(Point pt);



	public void 	move(int offx, int offy)	{
		m_Rect.move( offx, offy );
	}

	public PointGO() {
		m_Rect = new RectangleEx( 0, 0, m_MinWidth, m_MinHeight );
	}


	//
	// base abstract method driven
	//
	protected void buildHandles( List<Handle> list, boolean editable ) {
		list.add( new Handle(1, this, Cursor.MOVE_CURSOR, editable) );
	}

	public Point	getHandlePoint( Handle h ) {
		if ( h.getId() == 1)			{ return m_Rect.center(); }
		else {
			assert false : "dead end";
		}
		return null;
	}

	public void	setHandlePoint( Handle h, Point pt ) {
		switch(h.getId() ) 	{
		case 1:
			// Unlike setRect, this sets the size to exactly the minimum, so a larger rectangle
			// shrinks when its handle is dragged. For the point (100,100) with 40 by 40 minimums,
			// it spans 80 to 120 on both axes.
			m_Rect.left = pt.x - m_MinWidth/2;
			m_Rect.right = m_Rect.left + m_MinWidth;
			m_Rect.top  = pt.y - m_MinHeight/2;
			m_Rect.bottom = m_Rect.top + m_MinHeight;
			break;
		default:
			assert false : "dead end";
		}

		// The parent comes from the Contains link or, if there is none, from the owning diagram.
		// The new rectangle is then limited to that parent's inner area.
		IParentGO parent = getParentGO();
		m_Rect.limitTo( parent.getChildRect() );
	}

	public Map<String, String> getProperties() {
		Map<String, String> m = super.getProperties();

		m.put(RECT, m_Rect.toString());
		m.put(MINWIDTH, Integer.toString(m_MinWidth));
		m.put(MINHEIGHT, Integer.toString(m_MinHeight));
		return m;
	}


	public void setProperty( String name, String value )	{
		if ( name.equals(RECT) ) {
			m_Rect = new RectangleEx( value );
		}
		else if ( name.equals( MINWIDTH)) {
			m_MinWidth =  (Integer.parseInt(value));
		}
		else if ( name.equals( MINHEIGHT )) {
			m_MinHeight =  (Integer.parseInt(value));
		}
		else {
			super.setProperty( name, value );
		}
	}

	public void	draw(Graphics2D g) {
	}

	protected RectangleEx	m_Rect;
	protected int			m_MinWidth  = 40;
	protected int			m_MinHeight = 40;

	protected static final String RECT = "rect";
	protected static final String MINWIDTH = "minwidth";
	protected static final String MINHEIGHT = "minheight";


}
