package com.alvator.legacy.sav;

/**
 * Listen to dirty flag setting events
 */
interface IDirtyListener
{
    /**
     * Called when an IModel object is modified.
     * @param flag new dirty flag value
     */
    public void setDirty(boolean flag);
}
