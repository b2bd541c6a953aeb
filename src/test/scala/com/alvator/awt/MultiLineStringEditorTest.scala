/*
 * Checks that MultiLineStringEditor leaves the holder's text unchanged when it receives a
 * key-typed event carrying the delete character.
 */
package com.alvator.awt

import java.awt.Point
import java.awt.event.KeyEvent
import java.awt.image.BufferedImage
import javax.swing.JPanel

import org.junit.Test
import org.junit.Assert._

class MultiLineStringEditorTest {
  @Test def theDeleteKeysTypedCharacterIsNotInserted() {
    var text = "ab"
    val holder = new ITextHolder { def getText = text; def setText(t: String) { text = t } }
    // getGraphics returns an offscreen image's graphics, because the panel is never shown on
    // screen.
    val comp = new JPanel { override def getGraphics = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).createGraphics() }
    val ed = new MultiLineStringEditor(comp, new Point(50, 50), holder, 1)
    // The character 007f is DEL, the character the delete key types.
    ed.keyTyped(new KeyEvent(comp, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\u007f'))
    assertEquals("ab", text)
  }
}
