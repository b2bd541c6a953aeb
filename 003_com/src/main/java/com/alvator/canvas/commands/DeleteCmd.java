/*
 * Deletes the current selection together with everything each selected shape adds to its delete
 * set, then repaints the affected area. doIt gathers the set, disconnects it and clears the
 * selection. undoIt reconnects the same nodes and restores the saved selection, and redoIt
 * disconnects them again. Both reuse the repaint rectangle computed in doIt, so doIt must run
 * first.
 */
package com.alvator.canvas.commands;

import com.alvator.canvas.corego.GO;
import com.alvator.canvas.diagram.ICanvas;
import com.alvator.canvas.diagram.SelectionManager;
import com.alvator.canvas.geometry.RectangleEx;
import com.alvator.canvas.graph.Node;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class DeleteCmd extends AbstractCommand {

    private GO[]          m_Selections;
    
    public DeleteCmd(ICanvas c) {
        super(c);
    }
    
    @Override
    public void doIt() {
        SelectionManager selMgr = getSelectionManager();
        
        m_RepaintRc = selMgr.getSelectionRect();
        m_Selections = selMgr.getSelections();
        
        // Because the target is a set, nodes that appear in several selected shapes' delete sets
        // are held and disconnected only once.
        for (int i=0; i < m_Selections.length; i++) {
            m_Selections[i].buildDeleteSet(m_Deleted);
        }
        
        disconnectShapes();

        selMgr.removeAllSelections();
        
        // extend the repaint area to cover every deleted shape
        Iterator<Node> it = m_Deleted.iterator();
        while (it.hasNext()) {
            // Every member of the delete set is cast to GO, so a node of any other type there
            // throws ClassCastException.
            GO go = (GO) it.next();
            m_RepaintRc = m_RepaintRc.union(go.getPaintRect());
        }
        
        draw(m_RepaintRc);
    }
    
    @Override
    public void undoIt() {
        SelectionManager selMgr = getSelectionManager();
        
        reconnectShapes();
        
        selMgr.setSelections(m_Selections);

        draw(m_RepaintRc);
    }
    
    @Override
    public void redoIt() {
        SelectionManager selMgr = getSelectionManager();
        
        disconnectShapes();

        selMgr.removeAllSelections();

        draw(m_RepaintRc);
    }
    
    private void disconnectShapes() {
        for (Node n : m_Deleted) {
            n.disconnect();
        }
    }
    
    private void reconnectShapes() {
        for ( Node n : m_Deleted ) {
            n.reconnect();
        }
    }

    private void draw(RectangleEx rc) {
        m_Canvas.drawRect(rc.left, rc.top, rc.width(), rc.height());
    }
    
    /**
     * Filled only by doIt; undoIt and redoIt iterate this same set.
     */
    private Set<Node>     m_Deleted = new HashSet<>();
    private RectangleEx   m_RepaintRc;
}
