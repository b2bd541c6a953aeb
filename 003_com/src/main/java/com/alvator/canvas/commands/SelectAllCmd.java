/*
 * Selects every shape of the canvas diagram. doIt copies the diagram's shapes into an array, saves
 * the old selection, selects all shapes and repaints the new selection rectangle grown by 3.
 * undoIt and redoIt switch between the two saved arrays and repaint that same rectangle.
 */
package com.alvator.canvas.commands;

import com.alvator.canvas.corego.GO;
import com.alvator.canvas.diagram.ICanvas;
import com.alvator.canvas.diagram.SelectionManager;
import com.alvator.canvas.geometry.RectangleEx;
import com.alvator.canvas.graph.Node;

import java.util.ArrayList;
import java.util.List;

public class SelectAllCmd extends AbstractCommand {

    private GO[]        m_OldSelections;
    private GO[]        m_NewSelections;
    private RectangleEx m_NewRc;
    
    public SelectAllCmd(ICanvas c) {
        super(c);
    }
    
    @Override
    public void doIt() {
        SelectionManager selMgr = getSelectionManager();
        
        List<Node> list = new ArrayList<>();
        
        // The shapes are copied here, so redo selects the shapes present when doIt ran, not any
        // added later.
        list.addAll(m_Canvas.getDiagram().shapes());
        
        m_NewSelections = new GO[list.size()];
        list.toArray(m_NewSelections);
        
        m_OldSelections = selMgr.getSelections();

        selMgr.setSelections(m_NewSelections);
        
        // Computed once here and reused unchanged by undoIt and redoIt.
        m_NewRc = selMgr.getSelectionRect().grow(3);
        
        m_Canvas.drawRect(m_NewRc.left, m_NewRc.top, m_NewRc.width(), m_NewRc.height());
    }

    @Override
    public void undoIt() {
        getSelectionManager().setSelections(m_OldSelections);

        m_Canvas.drawRect(m_NewRc.left, m_NewRc.top, m_NewRc.width(), m_NewRc.height());
    }

    @Override
    public void redoIt() {
        getSelectionManager().setSelections(m_NewSelections);

        m_Canvas.drawRect(m_NewRc.left, m_NewRc.top, m_NewRc.width(), m_NewRc.height());
    }
    
    
}
