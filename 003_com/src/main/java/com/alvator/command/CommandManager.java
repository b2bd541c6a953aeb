package com.alvator.command;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Runs commands and keeps their undo and redo stacks. A new command clears the redo stack. The
 * change listeners hear of every command run, undone, redone or cleared.
 */
public class CommandManager {
    public void doCommand(Command cmd) {
        cmd.doIt();
        m_Undo.addFirst(cmd);
        m_Redo.clear();
        fireChanged();
    }

    public boolean canUndo() {
        return !m_Undo.isEmpty();
    }

    public boolean canRedo() {
        return !m_Redo.isEmpty();
    }

    public void undo() {
        Command cmd = m_Undo.removeFirst();
        cmd.undoIt();
        m_Redo.addFirst(cmd);
        fireChanged();
    }

    public void redo() {
        Command cmd = m_Redo.removeFirst();
        cmd.redoIt();
        m_Undo.addFirst(cmd);
        fireChanged();
    }

    /**
     * Forgets both stacks, as after a save.
     */
    public void clear() {
        m_Undo.clear();
        m_Redo.clear();
        fireChanged();
    }

    public void addChangeListener(ChangeListener cl) {
        m_Listeners.add(cl);
    }

    public void removeChangeListener(ChangeListener cl) {
        m_Listeners.remove(cl);
    }

    private void fireChanged() {
        ChangeEvent ev = new ChangeEvent(this);
        for (ChangeListener cl : new ArrayList<ChangeListener>(m_Listeners)) {
            cl.stateChanged(ev);
        }
    }

    private final LinkedList<Command> m_Undo = new LinkedList<Command>();
    private final LinkedList<Command> m_Redo = new LinkedList<Command>();
    private final List<ChangeListener> m_Listeners = new ArrayList<ChangeListener>();
}
