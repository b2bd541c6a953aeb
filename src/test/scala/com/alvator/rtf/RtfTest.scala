/*
 * Parses RTF snippets with RtfReader and checks the drawn result, either by scanning pixels or by
 * comparing the bottom edge that RtfGraphicsWalker reports after a walk. text() flattens a parsed
 * tree back to a string for the decoding checks.
 */
package com.alvator.rtf

import java.awt.Color
import java.awt.geom.Rectangle2D
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream

import org.junit.Test
import org.junit.Assert._

class RtfTest {
  /**
   * ISO-8859-1 turns each character of the literal into exactly one byte, so the RTF reaches the
   * reader unchanged.
   */
  private def read(rtf: String) = new RtfReader(new ByteArrayInputStream(rtf.getBytes("ISO-8859-1"))).getTreeRoot

  private def text(n: RtfNode): String = n match {
    case g: RtfGroup => (0 until g.getChildCount).map(i => text(g.getChild(i))).mkString
    // Only tokens of type 7 contribute their data; groups recurse over their children in order,
    // and everything else adds nothing.
    case _ if n.getToken.getType == 7 => n.getToken.getData
    case _ => ""
  }

  @Test def rtfTextIsDrawnIntoTheRectangle() {
    val img = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics()
    g.setColor(Color.WHITE); g.fillRect(0, 0, 300, 100)
    // \cf1 picks colour table entry 1, the red one, because the table starts with an empty entry.
    val root = read("{\\rtf1\\ansi{\\fonttbl{\\f0 Dialog;}}{\\colortbl;\\red255\\green0\\blue0;}\\f0\\fs24\\cf1\\b Hello world\\par}")
    val walker = new RtfGraphicsWalker(new Rectangle2D.Float(10, 10, 280, 80), g)
    root.walk(walker)
    assertTrue(walker.getBottom > 20)
    // A pixel counts as red when its red byte exceeds 0xc0 and green*256+blue stays under 0x4040;
    // pure red 0xff0000 passes, white 0xffffff fails.
    val red = for (x <- 0 until 300; y <- 0 until 100; c = img.getRGB(x, y) & 0xffffff if (c >> 16) > 0xc0 && (c & 0xffff) < 0x4040) yield (x, y)
    assertTrue(red.nonEmpty)
    assertTrue(red.forall { case (x, y) => x >= 10 && y >= 10 })
  }

  private def bottom(rtf: String) = {
    // A 1x1 image is enough, since only the measured bottom is used and nothing is checked on
    // screen.
    val walker = new RtfGraphicsWalker(new Rectangle2D.Float(0, 0, 280, 80), new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics())
    read(rtf).walk(walker)
    walker.getBottom
  }

  @Test def textAfterTheLastParIsDrawn() {
    assertTrue(bottom("{\\rtf1\\ansi Hello\\par world}") > bottom("{\\rtf1\\ansi Hello\\par}"))
  }

  @Test def pardResetsLineSpacing() {
    // \sl-600 asks for exact spacing of 600 twips; if \pard did not reset it, B would get the same
    // spacing and both sides would be equal.
    assertTrue(bottom("{\\rtf1\\ansi\\pard\\sl-600 A\\par\\pard B\\par}") < bottom("{\\rtf1\\ansi\\pard\\sl-600 A\\par\\pard\\sl-600 B\\par}"))
  }

  @Test def backslashAtLineEndBreaksTheParagraph() {
    assertEquals(bottom("{\\rtf1\\ansi A\\par B\\par}"), bottom("{\\rtf1\\ansi A\\\nB\\\n}"), 0.0)
  }

  @Test def hexEscapesDecodeAsAnsi() {
    assertEquals("café au lait", text(read("{\\rtf1\\ansi caf\\'e9 au lait}")))
    assertEquals("café", text(read("{\\rtf1\\ansi\\deflang1033 caf\\'e9}")))
  }

  @Test def johabFontCharsetIsKnown() {
    assertEquals("x-Johab", RtfFontTable.getCharset(130).name)
  }
}
