package com.alvator.canvas.corego;

import java.awt.Point;
import java.util.List;

/**
    The interface for objects that own handles.
**/
public interface HandleOwner	{

	public 	List<Handle>	handles( boolean editable );

	/**
	 * Owners keep handle positions and tell handles apart by the Handle passed in, e.g. its id.
	 */
	public 	Point			getHandlePoint( Handle h );

	public 	void 			setHandlePoint( Handle h, Point pt );

}
