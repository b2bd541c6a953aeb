/*
 * Drives a PromptDialog on a real frame, changing the field's text and reading the enabled state
 * of OK after each change. It then clicks OK and reads the trimmed value back through a Property.
 */
package com.alvator.v2.swing

import java.awt.GraphicsEnvironment
import org.junit.Test
import org.junit.Assert._
import org.junit.Assume.assumeFalse

class PromptDialogTest {
  /** A dialog needs a display (run under xvfb-run); headless, Swing cannot make one. */
  @Test def theFormHandsBackTheTypedValueAndRefusesEmptyUsedAndDisallowedInput() {
    // Without a display the test is skipped rather than failed.
    assumeFalse(GraphicsEnvironment.isHeadless)
    val d = new PromptDialog(new scala.swing.Frame, "New item", "Name:", "", Set("apples"), "/")
    assertFalse(d.ok.enabled)
    d.field.text = "apples"
    assertFalse(d.ok.enabled)
    d.field.text = "a/b"
    // Text containing the disallowed "/" is refused outright, so the field ends up empty.
    assertEquals("", d.field.text)
    d.field.text = " plums "
    assertTrue(d.ok.enabled)
    d.ok.peer.doClick()
    val name = new Property("")
    // The value " plums " comes back trimmed, and applying `from` to it reports true.
    assertTrue((name from d.value().get)())
    assertEquals("plums", name())
  }
}
