package com.alvator.canvas.diagram;

import java.util.EventListener;

/**
 * Told when the selection of a diagram changes.
 */
public interface SelectionListener extends EventListener
{
	public void selectionChanged(SelectionEvent se);
}
