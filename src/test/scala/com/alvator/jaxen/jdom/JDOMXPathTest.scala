package com.alvator.jaxen.jdom

import org.jdom2.Element
import org.junit.Assert._
import org.junit.Test

class JDOMXPathTest {
  @Test def selectsJdom2Elements() {
    val root = new Element("root")
    root.addContent(new Element("Object").setAttribute("fieldname", "a"))
    root.addContent(new Element("Object"))
    root.addContent(new Element("Object").setAttribute("fieldname", "b"))
    new org.jdom2.Document(root)
    val nodes = new JDOMXPath("//Object[@fieldname]").selectNodes(root)
    assertEquals(2, nodes.size)
    assertEquals("b", nodes.get(1).asInstanceOf[Element].getAttributeValue("fieldname"))
  }
}
