/*
 * Base for canvas undo/redo commands: it holds the canvas that every subclass draws on and reaches
 * the selection manager through that canvas.
 */
package com.alvator.canvas.commands;

import com.alvator.canvas.diagram.ICanvas;
import com.alvator.canvas.diagram.SelectionManager;
import com.alvator.command.Command;

public abstract class AbstractCommand implements Command {
    protected final ICanvas m_Canvas;
    
    public AbstractCommand(ICanvas c) {
        // Rejecting null here lets subclasses use m_Canvas and getSelectionManager without their
        // own checks.
        if ( c == null ) {throw new IllegalArgumentException("Canvas cannot be null");}
        m_Canvas = c;
    }
    
    protected ICanvas getCanvas() {
        return m_Canvas;
    }
    
    protected SelectionManager getSelectionManager() {
        return m_Canvas.getSelectionManager();
    }
}
