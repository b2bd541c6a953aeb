package com.alvator.legacy.sav;

import java.util.EventListener;

/**
 * Listen to property change events
 */
interface ModelPropertyChangeListener extends EventListener
{
    /**
     * Called when a property is modified by a call to setPropertyValue
     * method of an IModel object.
     * @param ev contains the property tag and the value that was set
     */
    void propertyChanged(ModelPropertyChangeEvent ev);
}
