/*
 * Checks that DeleteCmd, run through the diagram's command manager, removes the selected box from
 * the diagram, that undo puts it back and that redo removes it again.
 */
package com.alvator.canvas.commands

import com.alvator.canvas.corego.Diagram
import com.alvator.canvas.diagram.DiagramCanvas
import com.alvator.canvas.geometry.RectangleEx
import com.alvator.canvas.graph.RelType
import com.alvator.canvas.xml.{Box, BoxPolicy}
import org.junit.Test
import org.junit.Assert._

class DeleteCmdTest {
  @Test def aDeletedShapeComesBackOnUndoAndGoesAgainOnRedo() {
    val d = new Diagram("flow", new BoxPolicy)
    val keep = new Box
    keep.setRect(new RectangleEx(200, 20, 260, 70))
    val gone = new Box
    gone.setRect(new RectangleEx(10, 20, 110, 70))
    d.connectTo(keep, RelType.Owns)
    // Owns links make both boxes children of the diagram, which getChildArray then lists.
    d.connectTo(gone, RelType.Owns)
    val canvas = new DiagramCanvas(d)
    // DeleteCmd acts on the canvas selection, so only gone is removed.
    canvas.getSelectionManager.setSelection(gone)

    d.doCommand(new DeleteCmd(canvas))
    assertEquals(List(keep), d.getChildArray.toList)

    val cm = d.getCommandManager
    assertTrue(cm.canUndo)
    cm.undo()
    // Compared as a set, so the child order after undo is not checked.
    assertEquals(Set(keep, gone), d.getChildArray.toSet)
    assertTrue(cm.canRedo)
    cm.redo()
    assertEquals(List(keep), d.getChildArray.toList)
  }
}
