/*
 * A rectangle graphic that holds child graphics through its outgoing Contains relationships. It
 * keeps its inner area, which is its bounds shrunk by half the gap, large enough for them. Moving
 * it moves every child by the same offset. Resizing it through a handle is pushed back out so the
 * children still fit. expandToContain grows it to fit a rectangle, then asks its own parent to do
 * the same, and returns the area that needs repainting.
 */
package com.alvator.canvas.corego;

import com.alvator.canvas.geometry.RectangleEx;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelType;

import java.awt.Insets;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
	ParentGO is a GO that contains other GOs.
**/
public  class ParentGO extends RectGO implements IParentGO	{

	public Insets	getInsets() {
		return new Insets( HGAP/2, VGAP/2, HGAP/2, VGAP/2 );
	}


	public RectangleEx 	getRepaintsRect() {
		RectangleEx rc = super.getRepaintsRect();
		List<GO> children = getChildGOs();
		for (GO go : children) {
			rc = rc.union( go.getRepaintsRect() );
		}
		return rc;
	}


	public RectangleEx 	getChildRect() {
		return getRect().grow( -HGAP/2 );
	}

	public void	constrainChild( GO go ) {
		RectangleEx prc = getChildRect();
		RectangleEx crc = go.getRect();
		crc.constrainTo( prc );
		go.setRect( crc );
	}


	public RectangleEx 	expandToContain( RectangleEx rc ) {
		RectangleEx childRc = getChildRect();
		// Null tells the caller that nothing changed. Otherwise each outer edge moves by the same
		// amount as the matching edge of the grown inner area, so the gap stays the same.
		if (childRc.contains( rc ))	{ return null; }

		RectangleEx newChildRc = childRc.union( rc );
		m_Rect.left   = m_Rect.left + newChildRc.left - childRc.left;
		m_Rect.top    = m_Rect.top + newChildRc.top - childRc.top;
		m_Rect.right  = m_Rect.right + newChildRc.right - childRc.right;
		m_Rect.bottom = m_Rect.bottom + newChildRc.bottom - childRc.bottom;

		IParentGO parent = getParentGO();
		if (parent != null) {
			// Growth cascades upward. If the parent also grew, its changed area is merged with
			// this graphic's repaint area.
			RectangleEx parentRc = parent.expandToContain( getPaintRect() );
			if (parentRc != null)
				{ return parentRc.union( getRepaintsRect() ); }
		}

		return getRepaintsRect();
	}

	/**
		Returns the bounding rect of the paint rects of all
		the children, or null if the parent has no children.
	**/
	public RectangleEx	getUsedChildRect() {
		RectangleEx totalRc = null;
		for ( GO child : getChildGOs() ) {
			RectangleEx rc = child.getPaintRect();
			if (totalRc == null)		{	totalRc = (RectangleEx) rc.clone();	}
			else							{ totalRc = totalRc.union( rc ); }
		}
		return totalRc;
	}

	public void	move( int x, int y ) {
		super.move( x, y );
		for ( GO go : getChildGOs() ) {	go.move( x, y ); }
	}

	/**
		Gets the list of children of the object.
	**/
	public List<GO>  		getChildGOs() {
		List<Node> nodes = getOutRelCol(RelType.Contains).getTargetElements();
		List<GO> gos = new ArrayList<GO>();
		for (Node n : nodes) {
			gos.add((GO) n);
		}
		return gos;
	}


	public void	setHandlePoint( Handle h, Point pt ) {
		super.setHandlePoint( h, pt );

		RectangleEx childRc = getChildRect();
		RectangleEx usedRc = getUsedChildRect();
		if (usedRc != null) {
			// Each side that the handle dragged inside the children is pushed back out by the
			// overlap. For example, with inner left 50 and used left 40, the outer left edge moves
			// 10 further left.
			if (childRc.left   >  usedRc.left )   { m_Rect.left -= childRc.left - usedRc.left; }
			if (childRc.top    >  usedRc.top  )   { m_Rect.top -= childRc.top - usedRc.top; }
			if (childRc.right  <  usedRc.right)   { m_Rect.right -= childRc.right - usedRc.right; }
			if (childRc.bottom <  usedRc.bottom)   { m_Rect.bottom -= childRc.bottom - usedRc.bottom; }
		}
	}

	static final int HGAP = 10;
	static final int VGAP = 10;
}
