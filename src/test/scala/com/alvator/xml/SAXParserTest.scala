/*
 * Parses one prefixed element and checks that the parser reports its namespace URI and local name,
 * with the namespaces feature on by default.
 */
package com.alvator.xml

import java.io.StringReader
import org.xml.sax.{Attributes, InputSource}
import org.xml.sax.helpers.DefaultHandler
import org.junit.Test
import org.junit.Assert._

class SAXParserTest {
  @Test def elementsComeWithTheirNamespaceAndLocalNameByDefault() {
    val p = new SAXParser
    // Holds the last startElement pair; it stays null if no element event arrives, which fails the
    // comparison below.
    var seen: (String, String) = null
    p.setContentHandler(new DefaultHandler {
      override def startElement(uri: String, localName: String, qName: String, atts: Attributes) { seen = (uri, localName) }
    })
    p.parse(new InputSource(new StringReader("<a:doc xmlns:a=\"urn:x\"/>")))
    assertTrue(p.getFeature("http://xml.org/sax/features/namespaces"))
    assertEquals(("urn:x", "doc"), seen)
  }
}
