/*
 * Checks that CodeBlock invokes the method it was given, even a private one and whatever the
 * event's command, and that ActionDispatcher invokes the method named by the command.
 */
package com.alvator.util

import java.awt.event.ActionEvent
import org.junit.Test
import org.junit.Assert._

class CodeBlockTarget {
  var calls = List[String]()
  private def ok(): Unit = calls ::= "ok"
  def plus(): Unit = calls ::= "plus"
}

class CodeBlockTest {
  @Test def aCodeBlockCallsItsNamedMethodEvenPrivateAndTheDispatcherCallsTheActionCommand() {
    val t = new CodeBlockTarget
    new CodeBlock(t, "ok").actionPerformed(new ActionEvent(this, 0, "x"))
    new ActionDispatcher(t).actionPerformed(new ActionEvent(this, 0, "plus"))
    // Calls are prepended, so ok ran first.
    assertEquals(List("plus", "ok"), t.calls)
  }
}
