/*
 * Parses small EDIFACT interchanges with Parser and checks the JDOM tree it builds. The root is
 * named EDIFACT and has one child per segment, named by the segment's tag, whose children are the
 * segment's data elements. Input is read from ISO-8859-1 bytes and, in the last test, also from a
 * character reader.
 */
package com.alvator.edifact

import java.io.ByteArrayInputStream
import org.jdom2.output.{Format, XMLOutputter}
import org.junit.Test
import org.junit.Assert._

class ParserTest {
  @Test def segmentsBecomeElementsAndDataBecomesSimpleLeaves() {
    val edi = "UNB+UNOC:3+SENDER'UNH+1+ORDERS?+X'"
    val doc = new Parser(new ByteArrayInputStream(edi.getBytes("ISO-8859-1"))).getDocument
    val root = doc.getRootElement
    assertEquals("EDIFACT", root.getName)
    val segments = root.getChildren
    assertEquals(List("UNB", "UNH"), (0 until segments.size).map(segments.get(_).getName).toList)
    val unh = segments.get(1).getChildren
    // The question mark releases the plus after it, so the last element of UNH keeps a literal
    // plus instead of being split at it.
    assertEquals("ORDERS+X", unh.get(unh.size - 1).getText)
  }

  @Test def consecutiveSeparatorsKeepEachEmptyPosition() {
    val edi = "UNB+UNOC:3+A+++B'UNH+X:::Y'"
    val segments = new Parser(new ByteArrayInputStream(edi.getBytes("ISO-8859-1"))).getDocument.getRootElement.getChildren
    def texts(e: org.jdom2.Element) = (0 until e.getChildren.size).map(e.getChildren.get(_).getText).toList
    // The first entry is empty because UNOC:3 is a composite whose values sit in child elements
    // rather than in its own text; the three pluses between A and B leave two empty elements.
    assertEquals(List("", "A", "", "", "B"), texts(segments.get(0)))
    assertEquals(List("X", "", "", "Y"), texts(segments.get(1).getChildren.get(0)))
  }

  @Test def aLeadingServiceStringAdviceIsReadPastToTheUNBHeader() {
    val edi = "UNA:+.? '\r\nUNB+UNOC:3+S\u00e9NDER'UNH+1'"
    // Both the byte stream and the reader must give the same tree: the UNA advice and its line
    // break are passed over, and the é shows the bytes are read as Latin-1.
    for (root <- List(new Parser(new ByteArrayInputStream(edi.getBytes("ISO-8859-1"))), new Parser(new java.io.StringReader(edi))).map(_.getDocument.getRootElement)) {
      val segments = root.getChildren
      assertEquals(List("UNB", "UNH"), (0 until segments.size).map(segments.get(_).getName).toList)
      assertEquals("S\u00e9NDER", segments.get(0).getChildren.get(1).getText)
    }
  }
}
