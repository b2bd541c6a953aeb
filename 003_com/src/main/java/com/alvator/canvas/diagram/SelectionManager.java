package com.alvator.canvas.diagram;

import com.alvator.canvas.corego.GO;
import com.alvator.canvas.corego.Handle;
import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Graphics2D;
import java.awt.Point;

/**
 * <code>SelectionManager</code> maintains the set of selected graphic objects.
 */
public interface SelectionManager {

    /**
     * Select all objects within <code>rc</code>.
     *
     * @param rc rectangle the encloses selected objects
     */
    public void select(RectangleEx rc);

    /**
     * Toggle selections that fall within the <code>rc</code>.
     *
     * @param rc rectangle that bounds selections to be toggled
     */
    public void shiftSelect(RectangleEx rc);

    /**
     * Get bounding rectangles of all selections.
     *
     * @return bounding rectangle
     */
    public RectangleEx getSelectionRect();

    /**
     * Get enclosing rectangle of all selections in screen coordinates.
     *
     * @return paint rectangle
     */
    public RectangleEx getSelectionPaintRect();

    /**
     * Move all selected objects.
     *
     * @param dx horizontal displacement
     * @param dy vertical displacement
     */
    public void moveSelections(int dx, int dy);

    /**
     * Determine if <code>go</code> is selecetd.
     *
     * @param go graphic object
     * @return true if <code>go</code> is selected
     */
     public boolean isSelected(GO go);

    /**
     * Add <code>go</code> to selection set.
     *
     * @param go graphic object
     */
     public void addSelection(GO go);

    /**
     * Make <code>go</code> the only selection.
     *
     * @param go graphic object
     */
     public void setSelection(GO go);

    /**
     * Set selections to <code>go</code>.
     *
     * @param go graphic objects
     */
    public void setSelections(GO[] go);

    /**
     * Deselect <code>go</code>.
     *
     * @param go graphic object
     */
    public void removeSelection(GO go);

    /**
     * Deselect all objects.
     */
    public void removeAllSelections();

    /**
     * Get selection container
     *
     * @return container
     */
    public RectangleEx getSelectionContainer();

    /**
     * Register selection listener.
     *
     * @param listener listener
     */
    public void addSelectionListener(SelectionListener listener);

    /**
     * Deregister selection listener.
     *
     * @param listener listener
     */
    public void removeSelectionListener(SelectionListener listener);

    /**
     * Get list of selections.
     *
     * @return selections
     */
    public GO[] getSelections();

    /**
     * Determine Handle at <code>pt</code>.
     *
     * @param pt point to inspect
     * @return handle
     */
    public Handle handleAtPoint(Point pt);

    /**
     * Draw handles for selections
     *
     * @param g graphics
     */
    public void drawHandles(Graphics2D g);


    /**
     * Build the selection cache.
     */
    public void buildSelectionCache();
}
