/*
 * Replaces the selection with a given set of shapes. doIt saves the old selection and the
 * selection rectangles before and after the change, each grown by 3, and repaints both. Undo and
 * redo switch between the two saved selections and repaint the same pair of rectangles.
 */
package com.alvator.canvas.commands;

import com.alvator.canvas.corego.GO;
import com.alvator.canvas.diagram.ICanvas;
import com.alvator.canvas.diagram.SelectionManager;
import com.alvator.canvas.geometry.RectangleEx;

public class SelectCmd extends AbstractCommand {
    
    private GO[] m_OldSelections;
    private GO[] m_NewSelections;
    
    private RectangleEx m_OldRc;
    private RectangleEx m_NewRc;

    public SelectCmd(ICanvas c, GO[] newSelections) {
        super(c);
        
        // Copies the array so later changes by the caller do not alter the command.
        m_NewSelections = new GO[newSelections.length];
        for (int i=0; i < m_NewSelections.length; i++) {
            m_NewSelections[i] = newSelections[i];
        }
    }

    @Override
    public void doIt() {
        SelectionManager selMgr = getSelectionManager();
        
        m_OldSelections = selMgr.getSelections();
        
        m_OldRc = selMgr.getSelectionRect().grow(3);
        
        selMgr.setSelections(m_NewSelections);
        
        m_NewRc = selMgr.getSelectionRect().grow(3);
        
        repaint();
    }

    @Override
    public void undoIt() {
        getSelectionManager().setSelections(m_OldSelections);
        
        repaint();
    }

    @Override
    public void redoIt() {
        getSelectionManager().setSelections(m_NewSelections);

        repaint();
    }

    /**
     * Both rectangles are redrawn, so the canvas is refreshed wherever either selection lies,
     * whichever direction was taken.
     */
    private void repaint() {
        m_Canvas.drawRect(m_OldRc.left, m_OldRc.top, m_OldRc.width(), m_OldRc.height());
        
        m_Canvas.drawRect(m_NewRc.left, m_NewRc.top, m_NewRc.width(), m_NewRc.height());
    }
}
