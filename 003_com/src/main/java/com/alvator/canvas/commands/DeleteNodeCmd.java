/*
 * doIt saves the current selection, fills the delete set from the one node, disconnects that set
 * and drops deleted entries from the selection. undoIt reconnects the set and restores the saved
 * selection, and redoIt repeats the disconnect. Each step refreshes the whole canvas rather than a
 * rectangle. undoIt and redoIt reuse the state built by doIt, so it must run first.
 */
package com.alvator.canvas.commands;

import com.alvator.canvas.corego.GO;
import com.alvator.canvas.diagram.ICanvas;
import com.alvator.canvas.graph.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Deletes a node together with the nodes in its delete set.
 */
public class DeleteNodeCmd extends AbstractCommand {
    public DeleteNodeCmd(ICanvas c, Node n) {
        super(c);
        m_Node = n;
    }

    @Override
    public void doIt() {
        m_OldSelections = getSelectionManager().getSelections();
        m_Node.buildDeleteSet(m_Deleted);
        
        disconnectNodes();
        removeSelections();
        
        m_Canvas.refresh();
    }

    @Override
    public void undoIt() {
        reconnectNodes();
        restoreSelections();
        
        m_Canvas.refresh();
    }

    @Override
    public void redoIt() {
        disconnectNodes();
        removeSelections();
        
        m_Canvas.refresh();
    }

    /**
     * Keeps only the saved selections that are outside the delete set. For example, with A and B
     * selected and a delete set of B and C, the selection becomes just A.
     */
    private void removeSelections() {
        List<GO> list = new ArrayList<>();
        
        for ( int i=0; i < m_OldSelections.length; i++ ) {
            GO o = m_OldSelections[i];
            if ( !m_Deleted.contains(o) ) {
                list.add(o);
            }
        }
        
        GO[] newSel = new GO[list.size()];
        list.toArray(newSel);
        
        getSelectionManager().setSelections(newSel);
    }
    
    private void restoreSelections() {
        getSelectionManager().setSelections(m_OldSelections);
    }
    
    private void disconnectNodes() {
        for ( Node n : m_Deleted ) {
            n.disconnect();
        }
    }
 
    private void reconnectNodes() {
        for (Node n : m_Deleted) {
            n.reconnect();
        }
    }

    /**
     * A hash set keeps the contains check in removeSelections cheap and collapses duplicate nodes.
     */
    private Set<Node> m_Deleted = new HashSet<>();
    private GO[]      m_OldSelections;
    private Node      m_Node;
}
