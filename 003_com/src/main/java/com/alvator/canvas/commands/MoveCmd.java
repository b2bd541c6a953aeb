/*
 * Moves the selected shapes by a fixed offset. doIt remembers which shapes were selected. undoIt
 * and redoIt reselect exactly those shapes before moving them by the negated or the original
 * offset, so the same shapes move even if the selection changed in the meantime.
 */
package com.alvator.canvas.commands;

import com.alvator.canvas.corego.GO;
import com.alvator.canvas.diagram.ICanvas;
import com.alvator.canvas.diagram.SelectionManager;
import com.alvator.canvas.geometry.RectangleEx;

public final class MoveCmd extends AbstractCommand {

    private GO[] m_Selections;
    private int   m_OffsetX, m_OffsetY;
    
    public MoveCmd(ICanvas c, int offsetX, int offsetY) {
        super(c);
        m_OffsetX = offsetX;
        m_OffsetY = offsetY;
    }
    
    @Override
    public void doIt() {
        m_Selections = getSelectionManager().getSelections();
        
        moveSelections(m_OffsetX, m_OffsetY);
    }

    @Override
    public void undoIt() {
        getSelectionManager().setSelections(m_Selections);
        
        moveSelections(-m_OffsetX, -m_OffsetY);
    }

    @Override
    public void redoIt() {
        getSelectionManager().setSelections(m_Selections);
        
        moveSelections(m_OffsetX, m_OffsetY);
    }

    private void moveSelections(int x, int y) {
        SelectionManager selMgr = getSelectionManager();
        
        // Repaints the union of the paint rectangles before and after the move, so both the
        // vacated area and the new area are redrawn. For example, a 20 by 20 rectangle at (10,10)
        // moved by (5,0) gives a union from (10,10) to (35,30).
        RectangleEx rc1 = selMgr.getSelectionPaintRect();

        selMgr.moveSelections(x, y);

        RectangleEx rc2 = selMgr.getSelectionPaintRect();
        RectangleEx urc = rc1.union(rc2);

        draw(urc);
    }
    
    private void draw(RectangleEx rc) {
        m_Canvas.drawRect(rc.left, rc.top, rc.width(), rc.height());
    }
}
