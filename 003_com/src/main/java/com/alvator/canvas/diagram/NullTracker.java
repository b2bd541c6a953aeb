package com.alvator.canvas.diagram;

import com.alvator.canvas.corego.GO;

import java.awt.event.MouseEvent;

/**
 * <code>NullTracker</code> handles a shape that only manages selection toggling.
 */
public class NullTracker extends MouseTracker {
    SelectionManager m_SelectionManager;
    GO m_GO;
    boolean m_PriorSelection;

    /**
     * <code>NullTracker</code> creation.
     *
     * @param sm selection manager
     * @param go graphic object
     */
    public NullTracker(final SelectionManager sm, final GO go) {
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
        // Records whether the object was selected before this press, so that release can tell a
        // shift-click that deselects from one that adds.
        m_PriorSelection = m_SelectionManager.isSelected(m_GO);
        // An object that is already selected is left alone on press, so that a shift-release can
        // still deselect it.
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
        if (e.isShiftDown()) {
            if (m_PriorSelection) {
                m_SelectionManager.removeSelection(m_GO);
            } else {
                m_SelectionManager.addSelection(m_GO);
            }
        } else {
            // Without shift, release always leaves this object as the only selection, even if it
            // was one of several at press.
            m_SelectionManager.setSelection(m_GO);
        }
    }

    /**
     * <code>MouseTracker.draw</code> override.
     * Does nothing.
     */
    protected void draw() {}
}
