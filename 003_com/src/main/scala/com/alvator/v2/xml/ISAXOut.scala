/*
 * Declares SAX-like output events and adds tree, which replays a whole Elem through those events.
 */
package com.alvator.v2.xml

import scala.xml._

trait ISAXOut {

  def startDocument(): Unit

  def startElement(name: String): Unit

  def startElement(name: String, attrs: Map[String, String]): Unit

  def startElement(e: Elem): Unit

  def characters(s: String): Unit

  def endElement(name: String): Unit

  def endElement(e: Elem): Unit

  def endDocument(): Unit

  def tree(e: Elem): Unit = {
    startElement(e)
    // Children are emitted depth-first in document order, so each nested element ends before its
    // parent's endElement.
    for (n <- e.child) n match {
      case elem: Elem =>
        tree(elem)
      case text: Text =>
        characters(text.data)
      case a: Atom[_] =>
        characters(a.data.toString)
      // Comments, processing instructions and entity references are dropped.
      case _ =>
    }
    endElement(e)
  }

}
