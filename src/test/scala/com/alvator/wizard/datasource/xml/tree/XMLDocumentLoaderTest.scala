/*
 * Parses a root with 600 r children and checks that the loader keeps only 500.
 */
package com.alvator.wizard.datasource.xml.tree

import java.io.StringReader
import org.junit.Test
import org.junit.Assert._
import org.xml.sax.InputSource

class XMLDocumentLoaderTest {
  @Test def parsingKeepsAtMost500ChildrenTheLastReplacingThe500th() {
    val xml = (1 to 600).map(i => s"<r n='$i'/>").mkString("<root>", "", "</root>")
    val root = XMLDocumentLoader.load(new InputSource(new StringReader(xml))).getDocumentElement
    val kids = root.getElementsByTagName("r")
    assertEquals(500, kids.getLength)
    // Index 498 still holds n=499, but index 499 holds n=600 rather than 500, because each later
    // child overwrites the final slot.
    assertEquals("499", kids.item(498).getAttributes.getNamedItem("n").getNodeValue)
    assertEquals("600", kids.item(499).getAttributes.getNamedItem("n").getNodeValue)
  }
}
