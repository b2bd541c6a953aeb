package com.alvator.canvas.diagram;

import java.util.EventObject;

/**
 * <code>SelectionEvent</code> informs listeners that the selection has changed.
 */
public class SelectionEvent extends EventObject {

    /**
     * <code>SelectionEvent</code> creation.
     *
     * @param source source of selection change
     */
    public SelectionEvent(Object source) {
        // The event carries only its source, not the changed selection.
        super(source);
    }
}
