package com.alvator.canvas.diagram;

import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.corego.Handle;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * <code>SelectionTool</code> handles cursor changes,
 * creation of trackers and handling of right clicks.
 */
public class SelectionTool extends MouseTool {
    protected ICanvas m_Canvas;
    protected SelectionManager m_SelMgr;
    protected MouseTool m_Tracker;
    protected MouseTool m_ClickTracker;
    protected Handle m_Handle;

    /**
     * Register.
     *
     * @param c DiagramCanvas
     */
    public void register(Component c) {
        super.register(c);
        m_Canvas = (ICanvas)c;
        m_SelMgr = m_Canvas.getSelectionManager();
    }

    /**
     * Deregister.
     */
    public void deregister() {
        // Gives the keyboard back to the canvas key tool when this tool is removed.
        m_Canvas.getKeyboardInterface().setKeyTool(m_Canvas.getKeyTool());
        super.deregister();
    }

    /**
     * Display cursor for the current handle.
     *
     * @param e mouse moved event
     */
    public void mouseMoved(MouseEvent e) {
        Point pt = e.getPoint();
        Handle newHandle = m_SelMgr.handleAtPoint(new Point(pt.x, pt.y));
        // The cursor is set only when the handle under the mouse changes, not on every move.
        if (newHandle != m_Handle) {
            m_Handle = newHandle;
            boolean editable = m_Canvas.getDiagram().isEditable();
            Cursor cursor = Cursor.getDefaultCursor();
            // Over a handle in a diagram that is not editable, the default cursor is still shown.
            if (editable && m_Handle != null) {
                cursor = m_Handle.getCursor();
            }
            m_Canvas.getCanvasContext().getFrame().setCursor(cursor);
        }
    }

    /**
     * Continue tracking.
     *
     * @param e mouse dragged event
     */
    public void mouseDragged(MouseEvent e) {
        if (m_Tracker != null) {
            m_Tracker.mouseDragged(e);
        }
    }

    /**
     * Create tracker for current handle.
     *
     * @param e mouse pressed event
     */
    public void mousePressed(MouseEvent e) {
        // If we are currently in a tracking cycle, then ignore the mouse.
        if (m_Tracker != null) { return; }

        // Every press takes back the keyboard and the focus for the canvas.
        m_Canvas.getKeyboardInterface().setKeyTool(m_Canvas.getKeyTool());
        e.getComponent().requestFocus();
        Point pt = new Point(e.getX(), e.getY());
        // The popup is checked on both press and release because the trigger event differs between
        // platforms.
        if (e.isPopupTrigger()) {
            doPopup(pt);
        } else if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == 0) {
            // The order is a handle under the cursor first, then a shape, then rubber band
            // selection.
            if (m_Handle != null) {
                m_Tracker = new HandleTracker(m_Handle);
            } else {
                GO go = m_Canvas.getDiagram().shapeAtPoint(pt);
                if (go != null) {
                    m_Tracker = go.getTracker(m_SelMgr, e);
                } else {
                    m_Tracker = new RectTracker(m_SelMgr);
                }
            }
            // getTracker may return null. Then this press starts no tracking.
            if (m_Tracker != null) {
                m_Tracker.register(e.getComponent());
                m_Tracker.mousePressed(e);
            }
        }
    }

    /**
     * Handle double-click.
     *
     * @param e mouse released event
     */
    public void mouseReleased(MouseEvent e) {
        if (m_Tracker != null) {
            m_Tracker.mouseReleased(e);
        }
        Point pt = new Point(e.getX(), e.getY());
        if (e.isPopupTrigger()) {
            doPopup(pt);
        } else if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            if (e.getClickCount() == 1) {
                // A single click keeps the tracker, so that mouseClicked can pass the click to it
                // after m_Tracker is cleared.
                m_ClickTracker = m_Tracker;
            }
            if (e.getClickCount() == 2) {
                GO go = m_Canvas.getDiagram().shapeAtPoint(new Point(pt.x, pt.y));
                if (go != null) {
                    go.doDoubleClick(pt);
                } else {
                    m_Canvas.getDiagram().doDoubleClick(pt);
                }
            }
        }
        // Cleared after every release. While it is set, mousePressed ignores new presses.
        m_Tracker = null;
    }

    /**
     * Handle mouse click.
     *
     * @param e mouseClicked event
     */
    public void mouseClicked(MouseEvent e) {
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            if (m_ClickTracker != null) {
                m_ClickTracker.mouseClicked(e);
                // Each kept tracker receives at most one click.
                m_ClickTracker = null;
            }
        }
    }

    /**
     * Mouse entered canvas event.
     *
     * @param e mouseEntered event
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Mouse exited canvas event.
     *
     * @param e mouseExited event
     */
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Do a context sensitive popup menu.
     *
     * @param pt mouse click location
     */
    private void doPopup(Point pt) {
        JPopupMenu pm = null;
        Diagram diagram = m_Canvas.getDiagram();
        GO go = diagram.shapeAtPoint(new Point(pt.x, pt.y));
        if (go != null) {
            pm = go.getPopupMenu(pt);
        } else {
            pm = m_Canvas.getDiagram().getPopupMenu(pt);
        }
        if (pm != null) {
            m_Canvas.getComponent().add(pm);
            // Scales the point by the zoom. At 150%, (100,40) is shown at (150,60).
            double zoom = m_Canvas.getDiagram().getZoomPercent()/100.0;
            pm.show(m_Canvas.getComponent(), (int)(pt.x*zoom), (int)(pt.y*zoom));
        }
    }
}
