package com.alvator.command;

/**
 * An undoable edit run through a CommandManager.
 */
public interface Command {
    void doIt();

    void undoIt();

    void redoIt();
}
