package com.alvator.print

import javax.print.attribute.HashPrintRequestAttributeSet
import javax.print.attribute.standard.{Copies, MediaSizeName, PageRanges, Sides}

import com.alvator.print.attributes.PrintAttribute
import org.junit.Test
import org.junit.Assert._

class PrintTest {
  @Test def templateRangeTakesThePageCountAndPaperIsFoundFromTwips() {
    assertEquals("2-10", PrinterUtil.generateRange("2-${##}", 10).toString)
    assertEquals(MediaSizeName.ISO_A4, PrinterUtil.getNameFromMediaSize(11906, 16838))
  }

  @Test def namedAttributesBecomePrintRequestAttributes() {
    val set = new HashPrintRequestAttributeSet
    for ((n, v) <- Seq("Copies" -> "3", "PageRange" -> "1-2,5", "Sides" -> "Duplex")) {
      val a = PrintAttribute.create(n, v)
      assertNotNull(n, a)
      a.buildAttributeSet(set)
    }
    assertEquals(new Copies(3), set.get(classOf[Copies]))
    assertEquals(new PageRanges("1-2,5"), set.get(classOf[PageRanges]))
    assertEquals(Sides.DUPLEX, set.get(classOf[Sides]))
    assertNull(PrintAttribute.create("NoSuchAttribute", "x"))
  }
}
