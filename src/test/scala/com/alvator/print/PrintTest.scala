package com.alvator.print

import javax.print.attribute.standard.MediaSizeName

import org.junit.Test
import org.junit.Assert._

class PrintTest {
  @Test def templateRangeTakesThePageCountAndPaperIsFoundFromTwips() {
    assertEquals("2-10", PrinterUtil.generateRange("2-${##}", 10).toString)
    assertEquals(MediaSizeName.ISO_A4, PrinterUtil.getNameFromMediaSize(11906, 16838))
  }
}
