package com.alvator.v2.webapp

import org.junit.Assert._
import org.junit.Test

class ReplyTest {
  @Test def keyLineKeepsTheRestOfTheTemplate(): Unit =
    assertEquals("<p>\nx &amp; y\n</p>\n", Reply.process("<p>\n$k\n</p>", Map("k" -> "x & y")))
}
