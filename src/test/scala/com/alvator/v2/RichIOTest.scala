/*
 * Checks that RichIO's text() reads a 100000-line reader to its end.
 */
package com.alvator.v2

import java.io.StringReader

import org.junit.Test
import org.junit.Assert._

import com.alvator.v2.RichIO._

class RichIOTest {
  @Test def aTextOfManyLinesIsReadWhole(): Unit =
    // split drops the trailing empty string, so the count equals the number of lines.
    assertEquals(100000, new StringReader("line\n" * 100000).text().split("\n").length)
}
