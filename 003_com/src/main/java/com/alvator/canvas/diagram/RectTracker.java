package com.alvator.canvas.diagram;

import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

/**
 * <code>RectTracker</code> handles rubber band selection.
 */
class RectTracker extends MouseTracker {
    RectangleEx m_Container;
    SelectionManager m_SelectionManager;

    /**
     * <code>RectTracker</code> creation.
     *
     * @param sm selection manager
     */
    public RectTracker(final SelectionManager sm) {
        m_SelectionManager = sm;
    }

    /**
     * Register with the canvas and limit tracking to the diagram size.
     *
     * @param c DiagramCanvas
     */
    public void register(Component c) {
        super.register(c);
        DiagramCanvas dc = (DiagramCanvas) c;
        Dimension sz = dc.getDiagram().getDiagramSize();
        // Limits the band to the diagram area, starting at 0,0.
        m_Container = new RectangleEx(0, 0, sz.width, sz.height);
    }

    /**
     * Set container that limits rectangle creation.
     *
     * @param rc container
     */
    public void setContainer(RectangleEx rc) {
        m_Container = rc;
    }

    /**
     * <code>MouseTracker.mouseReleased</code> override.
     * Sets selection boundary.
     *
     * @param e mouseReleased event
     */
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        RectangleEx rc = getRectangle();
        if (e.isShiftDown()) {
            // Shift toggles the objects inside the band. Otherwise the band replaces the
            // selection.
            m_SelectionManager.shiftSelect(rc);
        } else {
            m_SelectionManager.select(rc);
        }
    }

    /**
     * Get rectangle.
     *
     * @return rectangle
     */
    public RectangleEx getRectangle() {
        RectangleEx rc = new RectangleEx(m_DownPoint, m_CurrentPoint);
        // Normalize before limiting so that a drag up or to the left still gives a valid
        // rectangle.
        rc.normalize();
        rc.limitTo(m_Container);
        return rc;
    }

    /**
     * <code>MouseTracker.draw</code> override.
     * Draws rubber band.
     */
    protected void draw() {
        RectangleEx rc = getRectangle();
        // A press without a drag gives width and height of at most 1, so no band is drawn.
        if (rc.width() > 1 || rc.height() > 1) {
            // The shared graphics gets its previous stroke back after drawing.
            Stroke oldStroke = m_Graphics.getStroke();
            m_Graphics.setStroke(THIN_STROKE);
            m_Graphics.drawRect(rc.left, rc.top, rc.width(), rc.height());
            m_Graphics.setStroke(oldStroke);
        }
    }
}
