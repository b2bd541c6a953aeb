/*
 * Checks two rules of Reply.process. A line holding only $key is replaced by the HTML-escaped
 * value while the other lines stay, and each output line ends with a newline. The same kind of
 * line inside a false #ifdef branch is dropped.
 */
package com.alvator.v2.webapp

import org.junit.Assert._
import org.junit.Test

class ReplyTest {
  @Test def keyLineKeepsTheRestOfTheTemplate(): Unit =
    assertEquals("<p>\nx &amp; y\n</p>\n", Reply.process("<p>\n$k\n</p>", Map("k" -> "x & y")))

  @Test def keyLineInAFalseBranchIsLeftOut(): Unit =
    assertEquals("a\n", Reply.process("#ifdef x\n$k\n#endif\na", Map("k" -> "v")))
}
