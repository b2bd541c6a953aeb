/*
 * Checks the undo and redo order of CommandManager, using commands that add to one counter, and
 * checks that a new command clears the redo stack. The value runs 1, 11, back to 1 on undo, 11 on
 * redo, 1 on undo, then 101 after adding 100.
 */
package com.alvator.command

import javax.swing.event.{ChangeEvent, ChangeListener}
import org.junit.Test
import org.junit.Assert._

class CommandManagerTest {
  @Test def commandsAreUndoneAndRedoneInOrderAndANewCommandDropsTheRedoStack() {
    var value = 0
    var changes = 0
    def add(n: Int) = new Command {
      def doIt() { value += n }
      def undoIt() { value -= n }
      def redoIt() { value += n }
    }
    val cm = new CommandManager
    cm.addChangeListener(new ChangeListener { def stateChanged(e: ChangeEvent) { changes += 1 } })
    cm.doCommand(add(1)); cm.doCommand(add(10))
    cm.undo(); assertEquals(1, value)
    cm.redo(); assertEquals(11, value)
    cm.undo(); cm.doCommand(add(100))
    assertFalse(cm.canRedo); assertEquals(101, value)
    // Six calls changed the manager: two doCommand calls, undo, redo, undo and the last doCommand.
    // So one change event is expected for each call.
    assertEquals(6, changes)
  }
}
