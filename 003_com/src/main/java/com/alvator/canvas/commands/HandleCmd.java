/*
 * Records a handle being dragged from one point to another. undoIt puts the handle back at the
 * start point and redoIt moves it to the stop point. Each repaints the rectangle passed to the
 * constructor.
 */
package com.alvator.canvas.commands;

import com.alvator.canvas.corego.Handle;
import com.alvator.canvas.diagram.ICanvas;
import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Point;

public final class HandleCmd extends AbstractCommand {
    private Handle m_Handle;
    private Point  m_Start;
    private Point  m_Stop;
    private RectangleEx m_RepaintRc;
    
    public HandleCmd(ICanvas c, Handle h, Point start, Point stop, RectangleEx rc) {
        super(c);
        m_Handle = h;
        m_Start = start;
        m_Stop = stop;
        m_RepaintRc = rc;
    }
    
    @Override
    public void doIt() {
    }

    @Override
    public void undoIt() {
        m_Handle.setPoint(m_Start);
        draw(m_RepaintRc);
    }

    @Override
    public void redoIt() {
        m_Handle.setPoint(m_Stop);
        draw(m_RepaintRc);
    }
    

    /**
     * The same caller-supplied rectangle is redrawn in both directions, so only that area is
     * refreshed.
     */
    private void draw(RectangleEx rc) {
        m_Canvas.drawRect(rc.left, rc.top, rc.width(), rc.height());
    }
    
}
