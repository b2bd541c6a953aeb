/*
 * Writes XML to standard output as UTF-8 by passing SAX-style start, text and end calls through
 * one XMLWriter. Callers open with startDocument, keep start and end calls balanced, and close
 * with endDocument.
 */
package com.alvator.v2.xml

import com.megginson.sax.XMLWriter
import java.io.OutputStreamWriter
import org.xml.sax.helpers.AttributesImpl
import scala.collection.JavaConversions._
import scala.xml.{Elem, MetaData}

class ConsoleSAXOut extends ISAXOut {

  /**
   * Every method writes to this single writer, so output follows the order of the calls.
   */
  private val xmlWriter = new XMLWriter(new OutputStreamWriter(System.out, "UTF-8"))

  def startDocument() {
    this.xmlWriter startDocument
  }

  def startElement(name:String) {
    this.xmlWriter startElement (name)
  }

  def startElement(name:String, attrs:Map[String, String]) {
    val ai = new AttributesImpl()
    // Each map entry becomes a CDATA attribute with no namespace, and its key serves as both local
    // and qualified name.
    attrs foreach (pair => ai.addAttribute("", pair._1, pair._1, "CDATA", pair._2))

    this.xmlWriter startElement ("", name, name, ai)
  }

  def startElement(e:Elem) {
    val prefix = if (e.prefix == null) "" else e.prefix
    // For example, prefix "x" and label "item" give "x:item", while a null or empty prefix leaves
    // just "item".
    val qualName = if (prefix == "") e.label else prefix + (":"  + e.label)

    val ai = new AttributesImpl()
    e.attributes.iterator foreach ((md:MetaData) => {
      val vs = md.value
      // Only the first node of an attribute value is written, and attributes with empty values are
      // dropped.
      if (vs != null && vs.size > 0) {
        ai.addAttribute("", md.key, md.key, "CDATA", vs(0).text)
      }
    })

    this.xmlWriter startElement (if (e.namespace == null) "" else e.namespace, e.label, qualName, ai)
  }

  def characters(s: String) {
    this.xmlWriter characters (s)
  }

  def endElement(name:String) {
    this.xmlWriter endElement (name)
  }

  def endElement(e:Elem) {
    val prefix = if (e.prefix == null) "" else e.prefix
    val qualName = if (prefix == "") e.label else prefix + (":"  + e.label)

    // This recomputes the same namespace and qualified name as startElement(e), so the end tag
    // matches the start tag written for the same Elem.
    this.xmlWriter endElement (if (e.namespace == null) "" else e.namespace, e.label, qualName)
  }

  def endDocument() {
    this.xmlWriter endDocument
  }
}
