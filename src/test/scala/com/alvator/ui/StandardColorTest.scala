/*
 * Checks StandardColor lookup both ways. Spaced lowercase names resolve, names come back joined
 * and capitalised, and NONE is returned as the same object. An unnamed colour survives a round
 * trip through its name, and unknown names give null or the default passed in.
 */
package com.alvator.ui

import java.awt.Color
import org.junit.Test
import org.junit.Assert._

class StandardColorTest {
  @Test def namesAndHexValuesRoundTripAndUnknownNamesGiveTheDefault() {
    assertEquals(new Color(0xffdab9), StandardColor.lookup("peach puff"))
    assertEquals("PeachPuff", StandardColor.getColorName(StandardColor.PEACH_PUFF))
    assertSame(StandardColor.NONE, StandardColor.lookup("None"))
    assertEquals("none", StandardColor.getColorName(StandardColor.NONE))
    val odd = new Color(1, 2, 3)
    assertEquals(odd, StandardColor.lookup(StandardColor.getColorName(odd)))
    assertNull(StandardColor.lookup("no such colour"))
    assertSame(Color.PINK, StandardColor.lookup("no such colour", Color.PINK))
  }
}
