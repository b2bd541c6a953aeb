/*
 * Adds a prepared set of shapes to the canvas diagram and selects them. doIt saves the old
 * selection and connects each shape to the current diagram with an Owns relation. undoIt
 * disconnects them and restores the old selection. redoIt reconnects them instead of connecting
 * them again, then selects them. Every step refreshes the whole canvas.
 */
package com.alvator.canvas.commands;

import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.diagram.ICanvas;
import com.alvator.canvas.diagram.SelectionManager;
import com.alvator.canvas.graph.RelType;

public final class PasteCmd extends AbstractCommand {
    protected GO[] m_GOs;
    private   GO[] m_OldSelections;
    
    public PasteCmd(ICanvas c, GO[] gos) {
        super(c);
        
        // Copies the caller's array so later changes to it do not alter which shapes the command
        // handles.
        m_GOs = new GO[gos.length];
        for (int i=0; i < m_GOs.length; i++) {
            m_GOs[i] = gos[i];
        }
    }

    @Override
    public void doIt() {
        SelectionManager selMgr = getSelectionManager();
        
        m_OldSelections = selMgr.getSelections();
        
        Diagram d = m_Canvas.getDiagram();
        for (int i=0; i < m_GOs.length; i++) {
            GO go = m_GOs[i];
            
            d.connectTo(go, RelType.Owns);
        }
        
        selMgr.setSelections(m_GOs);
        
        m_Canvas.refresh();
    }

    @Override
    public void undoIt() {
        for (int i=0; i < m_GOs.length; i++) {
            GO go = m_GOs[i];
            
            go.disconnect();
        }
        
        getSelectionManager().setSelections(m_OldSelections);
        
        m_Canvas.refresh();
    }

    @Override
    public void redoIt() {
        for (int i=0; i < m_GOs.length; i++) {
            GO go = m_GOs[i];
            
            go.reconnect();
        }
        
        getSelectionManager().setSelections(m_GOs);
        
        m_Canvas.refresh();
    }
}
