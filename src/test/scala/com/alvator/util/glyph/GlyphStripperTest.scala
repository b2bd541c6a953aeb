/*
 * Builds glyphs from text, inserts a soft return and checks that a GlyphStripper for CRGlyph
 * removes it while keeping the hard return made from "\n".
 */
package com.alvator.util.glyph

import org.junit.Test
import org.junit.Assert._

class GlyphStripperTest {
  private def names(g: Glyph): List[String] =
    // Follows getNext from g until null, collecting simple class names.
    Iterator.iterate(g)(_.getNext).takeWhile(_ != null).map(_.getClass.getSimpleName).toList

  @Test def strippingLineEndsRemovesSoftReturnsButKeepsTheHardOnesOfTheText() {
    val first = new GlyphBuilder("a b\nc").getFirstGlyph
    // The first glyph is a CRGlyph, then "a", so two steps reach the space.
    val space = first.getNext.getNext
    new SoftCRGlyph().addAfter(space)
    assertEquals(List("CRGlyph", "CharGlyph", "SpaceGlyph", "SoftCRGlyph", "CharGlyph", "HardCRGlyph", "CharGlyph", "EndGlyph"), names(first))
    first.accept(new GlyphStripper(classOf[CRGlyph]))
    // Read from first.getNext; the soft return is gone and the hard one stays.
    assertEquals(List("CharGlyph", "SpaceGlyph", "CharGlyph", "HardCRGlyph", "CharGlyph", "EndGlyph"), names(first.getNext))
  }
}
