/*
 * A header label for one measure under one tree node whose right edge can be dragged to change its
 * preferred width. A press within 5 pixels of the right edge starts a drag, and motion events
 * resize the label and lay out its ancestors again. The release sets the final width and fires the
 * change support. Its text is the node name followed by the label's own text.
 */
package com.alvator.ensemble.cube;

import com.alvator.data2.olap.Measure;
import com.alvator.data2.olap.TreeNode;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class MeasureLabel extends ExpandableLabel
{
    public MeasureLabel(Font font, Color c, boolean button, String s,
                        TreeNode node, Measure m)
    {
        super(font, c, button, s);
        // Enabling these masks makes the two process methods below receive mouse events even when
        // no listener is registered.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

        m_Node = node;
        m_Measure = m;

        setBorder(BorderFactory.createEtchedBorder());
        setBackground(Color.white);
    }

    /**
     * Only the width changes, with 20 pixels as a floor; a drag to x=7 gives width 20, and the
     * height stays as preferred.
     */
    public void setColumnWidth(int width)
    {
        Dimension dim = getPreferredSize();
        dim.width = Math.max(20, width);
        setPreferredSize(dim);
    }

    public TreeNode getNode()
    {
        return m_Node;
    }

    public Measure getMeasure()
    {
        return m_Measure;
    }

    @Override
    public String getText()
    {
        // For node "East" and label text "Sum" this returns "East/Sum".
        return m_Node.getName() + "/" + super.getText();
    }

    @Override
    protected void processMouseEvent(MouseEvent e)
    {
        int id = e.getID();
        if (id == MouseEvent.MOUSE_PRESSED)
        {
            // A press at the drag spot is not passed to `super`, so mouse listeners never see the
            // start of a resize.
            if (isDragSpot(e))
            {
                m_Dragging = true;
            }
            else
            {
                super.processMouseEvent(e);
            }
        }
        else if (id == MouseEvent.MOUSE_RELEASED && m_Dragging)
        {
            // The release that ends a drag is likewise kept from listeners; the width follows the
            // pointer's x inside the label.
            m_Dragging = false;
            setColumnWidth(e.getPoint().x);
            refresh();
            m_ChangeSupport.fireChanged();
        }
        else
        {
            super.processMouseEvent(e);
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e)
    {
        if (isDragSpot(e) || m_Dragging)
        {
            setCursor(SIZE_CURSOR);
            if (m_Dragging)
            {
                setColumnWidth(e.getPoint().x);
                refresh();
            }
        }
        else
        {
            setCursor(null);
        }

        // Motion is always passed on, whether or not a resize is in progress.
        super.processMouseMotionEvent(e);
    }

    private boolean isDragSpot(MouseEvent e)
    {
        Point pt = e.getPoint();
        Dimension sz = getSize();
        // With width 100 the spot is x from 96 to 99.
        return pt.x > sz.width - 5;
    }

    private void refresh()
    {
        // Invalidates this label, its parent and grandparent, then validates the grandparent so
        // the new preferred width takes effect in the surrounding layout.
        invalidate();
        JComponent p = (JComponent)getParent();
        p.invalidate();
        p = (JComponent)p.getParent();
        p.invalidate();
        p.validate();
    }

    private TreeNode m_Node;
    private Measure m_Measure;
    private boolean m_Dragging;
    private static final Cursor SIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
}
