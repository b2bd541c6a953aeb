/*
 * A small square grab point for a graphic. It holds no position of its own: getPoint and setPoint
 * pass the handle to its owner, and the owner uses the id to decide which of its own points the
 * handle stands for. draw and contains both use getPaintRect, so the area that is painted is the
 * same area that is hit-tested. moveable only changes the colour the handle is painted in.
 */
package com.alvator.canvas.corego;

import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
    The root class for all handles on all GOs in the system.
**/
public class Handle  implements Drawable	{

	public boolean	contains( Point pt )	{return getPaintRect().contains( pt ); }

	public final int 		getId()			{ return m_Id;}
	public final Cursor		getCursor()		{ return m_Cursor; }
	public final HandleOwner 	getOwner()		{ return m_Owner; }

	public Point	getPoint()			{ return m_Owner.getHandlePoint(this); }

	public void	setPoint( Point pt )	{ m_Owner.setHandlePoint( this, pt ); }


	public void	mouseClicked( MouseEvent evt ) {}
	public void	mouseDragged( MouseEvent evt ) {}
	public void	mousePressed( MouseEvent evt ) {}
	public void	mouseReleased( MouseEvent evt ) {}

	public void	draw(Graphics2D g) {
		RectangleEx rc = getPaintRect();
		// A handle that cannot be moved is still drawn, just in the disabled colour.
		if (m_Moveable) 	{  g.setColor( HANDLECOLOR ); }
		else 	{  g.setColor( DISABLEDHANDLECOLOR ); }
		g.fillRect( rc.left, rc.top, rc.width(), rc.height() );
		g.setColor( Color.black );
		g.drawRect( rc.left, rc.top, rc.width(), rc.height() );
	}


	/**
	 * The square is rebuilt from the owner's current point on every call, so it follows the owner
	 * as it moves. HANDLESZ sets its size.
	 */
	public RectangleEx	getPaintRect() {
		Point pt  = getPoint();
		RectangleEx rc = new RectangleEx( pt.x, pt.y );
		rc.grow( HANDLESZ );
		return rc;
	}


	public Handle( int id, HandleOwner owner, int cursorId, boolean flag ) {
		m_Id		= id;
		m_Owner 	= owner;
		m_Cursor 	= new Cursor(cursorId);
		m_Moveable	= flag;
	}


	public boolean 	isMoveable()	{ return m_Moveable; }

	protected 	final HandleOwner		m_Owner;
	protected 	final int			m_Id;
	protected 	final Cursor		m_Cursor;
	protected   final boolean		m_Moveable;

	public static final int 		HANDLESZ = 3;

	public static final Color 		HANDLECOLOR 		= Color.green;
	public static final Color 		DISABLEDHANDLECOLOR = Color.gray;
}
