/*
 * Copies the canvas diagram to the clipboard and then deletes the selection. All delete, undo and
 * redo work goes to one inner DeleteCmd, so both commands share its recorded state.
 */
package com.alvator.canvas.commands;

import com.alvator.canvas.diagram.ICanvas;
import com.alvator.canvas.xml.XmlUtil;

public final class CutCmd extends AbstractCommand {
    protected DeleteCmd m_DeleteCmd;
    
    public CutCmd(ICanvas c) {
        super(c);
        
        m_DeleteCmd = new DeleteCmd(c);
    }

    @Override
    public void doIt() {
        XmlUtil.copyToClipboard(m_Canvas.getDiagram());
        
        // delete the selected diagram elements
        m_DeleteCmd.doIt();
    }

    @Override
    public void undoIt() {
        m_DeleteCmd.undoIt();
    }

    @Override
    public void redoIt() {
        m_DeleteCmd.redoIt();
    }
}
