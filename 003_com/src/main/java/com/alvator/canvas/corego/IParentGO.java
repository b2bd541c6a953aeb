package com.alvator.canvas.corego;

import com.alvator.canvas.geometry.RectangleEx;

import java.util.List;

/**
    The interface for parent GO
**/
public interface IParentGO	{

	/**
	 * The area inside which child GOs are kept.
	 */
	public RectangleEx	getChildRect();

	/**
		@return - the largest rect that contains both rc and
		the parent object. Null if the parent did not need
		to change the size.
	**/
	public RectangleEx 	expandToContain( RectangleEx rc );

	/**
	 * ParentGO returns null when there are no children.
	 */
	public RectangleEx	getUsedChildRect();

	public List<GO> 	getChildGOs();

	public void constrainChild( GO go );
}
