package com.alvator.canvas.diagram;

import com.alvator.canvas.corego.GO;

import java.awt.event.MouseEvent;

/**
 * <code>PolylineTracker</code> handles selection of a polyline.
 */
public class PolylineTracker extends MouseTracker {
    protected SelectionManager m_SelectionManager;
    protected GO m_GO;
    protected boolean m_PriorSelection;

    /**
     * <code>PolylineTracker</code> creation.
     *
     * @param sm selection manager
     * @param go graphic object
     */
    public PolylineTracker(final SelectionManager sm, final GO go) {
        m_SelectionManager = sm;
        m_GO = go;
    }

    /**
     * <code>MouseTracker.mousePressed</code> override.
     * Saves selection information.
     *
     * @param e mouse pressed event
     */
    public void mousePressed(MouseEvent e) {
        // The selection state at press decides what a shift-release does.
        m_PriorSelection = m_SelectionManager.isSelected(m_GO);
        // An already selected polyline is not changed on press, so a shift-release can remove it.
        if (!m_PriorSelection) {
            if (e.isShiftDown()) {
                m_SelectionManager.addSelection(m_GO);
            } else {
                m_SelectionManager.setSelection(m_GO);
            }
        }
        super.mousePressed(e);
    }

    /**
     * <code>MouseTracker.mouseDragged</code> override.
     * Does nothing.
     *
     * @param e mouse dragged event
     */
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * <code>MouseTracker.mouseReleased</code> override.
     * Toggles the selection when shift is down, otherwise makes it the only selection.
     *
     * @param e mouse released event
     */
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        // Shift-release toggles against the state saved at press. Without shift, the polyline
        // becomes the only selection.
        if (e.isShiftDown()) {
            if (m_PriorSelection) {
                m_SelectionManager.removeSelection(m_GO);
            } else {
                m_SelectionManager.addSelection(m_GO);
            }
        } else {
            m_SelectionManager.setSelection(m_GO);
        }
    }

    /**
     * <code>MouseTracker.draw</code> override.
     * Does nothing.
     */
    protected void draw() {}
}
