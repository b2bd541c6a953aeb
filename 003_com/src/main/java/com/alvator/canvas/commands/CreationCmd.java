/*
 * Records the creation of a shape so it can be undone and redone. The constructor snapshots the
 * current selection. doIt selects the new shape and remembers the diagram and scroll position.
 * undoIt and redoIt switch the canvas back to that diagram before repainting or reselecting. doIt
 * must run before undoIt or redoIt, because both read the stored diagram.
 */
package com.alvator.canvas.commands;

import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.diagram.ICanvas;
import com.alvator.canvas.graph.Node;

import java.awt.Point;

public class CreationCmd extends AbstractCommand {
    private GO[] m_PrevSel; // 'undo' selections at creation time
    private GO   m_GO;
    private Node m_Node;
    
    private Diagram m_Diagram;
    private Point   m_Point;
    
    public CreationCmd(ICanvas c, Node n, GO g) {
        super(c);
        assert(g != null);
        m_Node = n;
        m_GO = g;
        
        // The selection is taken at construction, before doIt changes it, so undo restores what
        // was selected beforehand.
        m_PrevSel = getSelectionManager().getSelections();
    }
    
    @Override
    public void doIt() {
        getSelectionManager().setSelection(m_GO);
        
        storeDiagram();
    }

    @Override
    public void undoIt() {
        // The node is optional; when given, it is disconnected before the shape, and redo
        // reconnects it in the same order.
        if ( m_Node != null ) {
            m_Node.disconnect();
        }
        m_GO.disconnect();
        
        showDiagram();

        m_Canvas.drawShape(m_GO);
        
        getSelectionManager().setSelections(m_PrevSel);
    }

    @Override
    public void redoIt() {
        if ( m_Node != null ) {
            m_Node.reconnect();
        }
        m_GO.reconnect();
        
        showDiagram();

        getSelectionManager().setSelection(m_GO);
    }

    private void storeDiagram() {
        m_Diagram = m_Canvas.getDiagram();
        m_Point   = m_Canvas.getScrollPosition();
    }
    
    private void showDiagram() {
        m_Canvas.setDiagram(m_Diagram, m_Point);
    }
    
}
