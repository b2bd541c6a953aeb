/*
 * Checks that an OrderedEditableTable enables its minus and move buttons according to the selected
 * row. Button clicks reach the listeners as action commands, and disabling the table disables its
 * buttons.
 */
package com.alvator.ui

import java.awt.event.{ActionEvent, ActionListener}
import javax.swing.table.DefaultTableModel
import org.junit.Test
import org.junit.Assert._

class EditableTableTest {
  @Test def buttonsFollowTheSelectionAndSendTheirCommands() {
    val model = new DefaultTableModel(Array[Array[AnyRef]](Array("a"), Array("b"), Array("c")), Array[AnyRef]("x"))
    val t = new OrderedEditableTable(model, true, false)
    var cmds = List[String]()
    // Commands are prepended, so the list reads newest first.
    t.addActionListener(new ActionListener { def actionPerformed(e: ActionEvent) { cmds ::= e.getActionCommand } })
    assertFalse(t.m_Minus.isEnabled); assertFalse(t.m_MoveUp.isEnabled)
    t.select(0)
    assertTrue(t.m_Minus.isEnabled); assertFalse(t.m_MoveUp.isEnabled); assertTrue(t.m_MoveDown.isEnabled)
    t.select(2)
    // Row 2 is the last of three rows, so only moving up remains possible.
    assertTrue(t.m_MoveUp.isEnabled); assertFalse(t.m_MoveDown.isEnabled)
    t.m_Plus.doClick(); t.m_MoveUp.doClick()
    assertEquals(List("up", "plus"), cmds)
    t.setEnabled(false)
    assertFalse(t.m_Plus.isEnabled)
  }
}
