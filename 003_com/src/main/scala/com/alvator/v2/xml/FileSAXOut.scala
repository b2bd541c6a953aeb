/*
 * Writes XML to a file by passing each ISAXOut event to a megginson XMLWriter, which writes
 * through a buffered UTF-8 stream opened as soon as the object is built. Callers are expected to
 * follow SAX order: startDocument, then start and end element calls in matching pairs with
 * characters between them, then endDocument, and finally close. The Elem overloads build the
 * qualified name from the element's prefix and label, and pass the element's namespace URI, or an
 * empty string when it is null.
 */
package com.alvator.v2.xml

import java.io._

import com.alvator.v2.RichIO._
import com.megginson.sax.XMLWriter
import org.xml.sax.helpers.AttributesImpl

import scala.xml._

class FileSAXOut(val file: File) extends ISAXOut {

  private val os = file.output.buffered.utf8

  private val xmlWriter = new XMLWriter(os)

  override def startDocument(): Unit = xmlWriter.startDocument()

  override def startElement(name: String): Unit = xmlWriter.startElement(name)

  override def startElement(name: String, attrs: Map[String, String]): Unit = {
    val ai = new AttributesImpl
    attrs.foreach({ pair =>
      // Each map entry becomes a CDATA attribute with no namespace, and attributes are added in
      // the map's iteration order.
      ai.addAttribute("", pair._1, pair._1, "CDATA", pair._2)
    })
    xmlWriter.startElement("", name, name, ai)

  }

  override def startElement(e: Elem): Unit = {
    val prefix = if (e.prefix != null) e.prefix else ""
    // For example, prefix "x" and label "item" give "x:item", while a null or empty prefix gives
    // just "item".
    val qualName = if (prefix == "") e.label else prefix + ":" + e.label

    val ai = new AttributesImpl
    // only the first value node of each attribute is written
    for (md <- e.attributes.iterator) {
      val vs = md.value
      if (vs != null && vs.size > 0) {
        ai.addAttribute("", md.key, md.key, "CDATA", vs(0).text)

      }
    }
    xmlWriter.startElement(if (e.namespace != null) e.namespace else "", e.label, qualName, ai)

  }

  override def characters(s: String): Unit = xmlWriter.characters(s)

  override def endElement(name: String): Unit = xmlWriter.endElement(name)

  override def endElement(e: Elem): Unit = {
    val prefix = if (e.prefix != null) e.prefix else ""
    val qualName = if (prefix == "") e.label else prefix + ":" + e.label
    xmlWriter.endElement(if (e.namespace != null) e.namespace else "", e.label, qualName)

  }

  override def endDocument(): Unit = xmlWriter.endDocument()

  def close(): Unit = os.close()
}
