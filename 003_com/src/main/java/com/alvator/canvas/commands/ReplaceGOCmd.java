/*
 * Puts one shape in place of another by moving every relationship that ends at or starts from the
 * old shape onto the new one. The new shape also gets the old shape's bounds and becomes the
 * selection. Undo moves the relationships back and restores the old bounds and selection. The
 * repaint area is computed only in doIt, so doIt must run before undoIt or redoIt.
 */
package com.alvator.canvas.commands;

import com.alvator.canvas.corego.GO;
import com.alvator.canvas.diagram.SelectionManager;
import com.alvator.canvas.geometry.RectangleEx;
import com.alvator.canvas.graph.Relationship;

public final class ReplaceGOCmd extends AbstractCommand {
    private GO m_From, m_To;
    private RectangleEx m_FromRect;
    private RectangleEx m_RepaintRect;
    
    private GO[] m_OldSelections;
    
    public ReplaceGOCmd(GO from, GO to) {
        // The canvas is found through the diagram of the shape being replaced.
        super(from.getDiagram().getCanvas());
        
        m_From = from;
        m_To   = to;

        // The bounds are taken at construction, before any swap, and every step reuses them.
        m_FromRect = m_From.getRect();
    }
    
    @Override
    public void doIt() {
        SelectionManager selMgr = getSelectionManager();
        
        m_OldSelections = selMgr.getSelections();
        
        m_RepaintRect = selMgr.getSelectionRect().union(m_From.getPaintRect());
        
        swap(m_From, m_To);
        m_To.setRect(m_FromRect);
        
        selMgr.setSelection(m_To);
    
        repaint();
    }
    
    @Override
    public void undoIt() {
        swap(m_To, m_From);
        m_From.setRect(m_FromRect);

        getSelectionManager().setSelections(m_OldSelections);
        
        repaint();
    }

    @Override
    public void redoIt() {
        swap(m_From, m_To);
        m_To.setRect(m_FromRect);

        getSelectionManager().setSelection(m_To);
        
        repaint();
    }

    private void repaint() {
        m_Canvas.drawRect(m_RepaintRect.left, 
                          m_RepaintRect.top, 
                          m_RepaintRect.width(), 
                          m_RepaintRect.height());
    }
    
    /**
     * Incoming relationships get the second shape as destination and outgoing ones get it as
     * origin; calling with the arguments reversed undoes the move.
     */
    private void swap(GO from, GO to) {
        for (Relationship r : from.getInRelationships() ) {
            r.setDestination(to);
        }
        
        for (Relationship r : from.getOutRelationships() ) {
            r.setOrigin(to);
        }
    }
    
}
