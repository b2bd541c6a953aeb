/*
 * Holds one XML root element as raw text, a JDOM Element or a Scala Elem, behind a trait whose toX
 * methods convert between the forms. Text is parsed into either tree by a SAX parser with external
 * entity loading switched off. Scala to JDOM goes through toSAX, which replays an Elem as SAX
 * events into a JDOM SAXHandler. JDOM to Scala goes the other way: SAXOutputter feeds SAXLoader,
 * which passes events to ElxFactoryAdapter to rebuild an Elem. Namespace scopes are tracked on
 * both paths so that prefixes survive the round trip.
 */
package com.alvator.opc

import java.io.{ByteArrayOutputStream, StringReader}
import javax.xml.parsers.SAXParserFactory

import org.jdom2.Element
import org.jdom2.input.SAXBuilder
import org.jdom2.input.sax.SAXHandler
import org.jdom2.output.{SAXOutputter, XMLOutputter}

import org.xml.sax.ext.LexicalHandler
import org.xml.sax.helpers.{AttributesImpl, DefaultHandler}
import org.xml.sax.{Attributes, ContentHandler}

import scala.xml._
import scala.xml.factory.XMLLoader
import scala.xml.parsing.NoBindingFactoryAdapter

/**
 * Each overload only wraps its argument; parsing or conversion happens later, when an accessor or
 * toX method is called.
 */
object XMLContent {
  def apply(s: String) = new TextContent(s)
  def apply(e: Elem) = new ScalaContent(e)
  def apply(e: Element) = new JDOMContent(e)

  /**
   * Emits a whole SAX document for x. pscope is the scope treated as already declared, so with the
   * default TopScope every binding in x's scope gets a startPrefixMapping.
   */
  def toSAX(x:Node, target:ContentHandler,pscope:NamespaceBinding = TopScope):Unit = {
    target.startDocument()
    toSAXNode(x, target, pscope)
    target.endDocument()
  }

  private def toSAXNode(x:Node, target:ContentHandler, pscope:NamespaceBinding):Unit = {

    // Comments can be reported only through LexicalHandler; a plain ContentHandler never receives
    // them.
    val lexical = target match {
      case l:LexicalHandler => l
      case _ => null
    }

    x match {
      case c:Comment => if (null != lexical) lexical.comment(c.commentText.toCharArray,0, c.commentText.length)
      case a:Atom[String] => target.characters(a.text.toCharArray, 0, a.text.length)
      case er:EntityRef => target.characters(er.text.toCharArray,0,er.text.length)
      case pi:ProcInstr => target.processingInstruction(pi.target, pi.proctext)
      // A Group adds no element of its own: its children are emitted in place, with the group's
      // scope as the already-declared scope.
      case g:Group => g.nodes.foreach { c => toSAXNode(c,target,x.scope) }
      case _ =>
        val uri = x.namespace
        val localName = x.label
        // For example, prefix x and label item give the qName x:item.
        val qName = if (x.prefix ne null) x.prefix + ":" + localName else localName
        val xscope = x.scope
        val atts = new AttributesImpl()
        if (x.attributes ne null) toSAX(xscope,x.attributes,atts)
        // SAX requires prefix mappings to bracket the element, so they start before startElement
        // and end after endElement.
        startPrefix(xscope, pscope, target)
        target.startElement(uri, localName, qName, atts)
        // Each child receives this element's scope as its stop point, so it declares only the
        // bindings it adds.
        x.child.foreach { c => toSAXNode(c, target, xscope) }
        target.endElement(uri, localName, qName)
        endPrefix(xscope, pscope, target)
    }
  }

  // Walks the namespace chain up to (but excluding) stop
  private def startPrefix(ns:NamespaceBinding, stop:NamespaceBinding, target:ContentHandler):Unit = if (ns ne stop) {
    // A null prefix is the default namespace and is reported as the empty string. The walk starts
    // at the innermost binding, so for scope a→b→Top with stop b→Top only a is emitted.
    target.startPrefixMapping(if (ns.prefix == null) "" else ns.prefix, ns.uri)
    if (ns.parent != null) startPrefix(ns.parent, stop, target)
  }

  private def endPrefix(ns:NamespaceBinding, stop:NamespaceBinding, target:ContentHandler):Unit = if (ns ne stop) {
    target.endPrefixMapping(if (ns.prefix == null) "" else ns.prefix)
    if (ns.parent != null) endPrefix(ns.parent, stop, target)
  }

  /**
   * Walks the MetaData chain recursively and adds one CDATA attribute for each entry with a
   * non-null value. A prefixed attribute takes its URI from the element's scope.
   */
  private def toSAX(ns:NamespaceBinding, att:MetaData, atts:AttributesImpl):Unit = {
    if (att.value ne null) att match {
      case pa:PrefixedAttribute => atts.addAttribute(ns.getURI(pa.pre), pa.key, pa.pre + ":" + pa.key, "CDATA", toString(pa.value))
      case ua:UnprefixedAttribute => atts.addAttribute(null, ua.key, ua.key, "CDATA", toString(ua.value))
      case Null =>
    }
    if (att.hasNext) toSAX(ns, att.next, atts)
  }

  /**
   * Concatenates the text of Atom and EntityRef nodes; any other node kind in an attribute value
   * throws MatchError.
   */
  private def toString(ns:Seq[Node]):String = {
    val sb = new StringBuilder()
    ns.foreach {
      case a:Atom[String] => sb.append(a.text)
      case er:EntityRef => sb.append(er.text)
    }
    sb.toString
  }
}

trait XMLContent {

  def text():String
  def jdom():Element
  def xml():Elem

  def copy():XMLContent

  def toJDOM():XMLContent
  def toScala():XMLContent
  def toText():XMLContent
}

/**
 * Keeps the string exactly as given; each jdom or xml call parses it again and builds a new tree.
 */
class TextContent(val text:String) extends XMLContent {

  def jdom():Element = {
    val sb = new SAXBuilder
    sb.setFeature("http://xml.org/sax/features/external-general-entities", false)
    sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    sb.build(new StringReader(text)).getRootElement
  }

  def xml():Elem = {
    val f = SAXParserFactory.newInstance()
    f.setFeature("http://xml.org/sax/features/external-general-entities", false)
    f.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    XML.withSAXParser(f.newSAXParser()).loadString(text)
  }
  /**
   * Strings are immutable, so returning this instance is enough for a copy.
   */
  def copy():TextContent = this

  def toJDOM():XMLContent = new JDOMContent(jdom)
  def toScala():XMLContent = new ScalaContent(xml)
  def toText():XMLContent = this
}

class JDOMContent(val jdom:Element) extends XMLContent {

  def text():String = {
    val out = new XMLOutputter
    val baos = new ByteArrayOutputStream
    out.output(jdom,baos)
    // The outputter writes bytes, and they are decoded here as UTF-8.
    new String(baos.toByteArray, "UTF-8")
  }

  /**
   * Replays the JDOM tree as SAX events into a new SAXLoader, then reads the rebuilt Elem once
   * output has finished.
   */
  def xml():Elem = {
    val saxLoader = new SAXLoader
    val saxOut = new SAXOutputter(saxLoader)
    saxOut.output(jdom)
    saxLoader.value
  }

  /**
   * Converts to a Scala Elem and back, which yields a new Element tree that shares no nodes with
   * this one.
   */
  def copy():JDOMContent = new JDOMContent(toScala.jdom)

  def toJDOM():XMLContent = this
  def toScala():XMLContent = new ScalaContent(xml)
  def toText():XMLContent = new TextContent(text)
}

class ScalaContent(val xml:Elem) extends XMLContent {

  def text():String = xml.toString

  /**
   * Builds a JDOM Document from the events produced by toSAX and returns its root element.
   */
  def jdom():Element = {
    val saxHandler = new SAXHandler
    XMLContent.toSAX(xml,saxHandler)
    saxHandler.getDocument.getRootElement
  }

  /**
   * Scala Elem trees are immutable, so this instance serves as its own copy.
   */
  def copy():ScalaContent = this

  def toJDOM():XMLContent = new JDOMContent(jdom)
  def toScala():XMLContent = this
  def toText():XMLContent = new TextContent(text)
}

/**
 * Keeps scopeStack in step with SAX prefix events: each start chains a new NamespaceBinding onto
 * the current top, and each end pops one.
 */
class ElxFactoryAdapter extends NoBindingFactoryAdapter {
  override def startPrefixMapping(prefix:String, uri:String):Unit = {
    val top = scopeStack.headOption.getOrElse(TopScope)
    // SAX uses the empty string for the default prefix and for no URI, while NamespaceBinding uses
    // null, so ("", "urn:x") becomes NamespaceBinding(null, "urn:x", top).
    val p = if ("" == prefix) null else prefix
    val u = if ("" == uri) null else uri
    scopeStack.push(NamespaceBinding(p, u, top))
  }

  override def endPrefixMapping(prefix:String):Unit = {
    scopeStack.pop()
  }

}

/**
 * Passes SAX events to a single ElxFactoryAdapter. Read value only after the whole event stream,
 * through endDocument, has been delivered.
 */
class SAXLoader extends DefaultHandler with XMLLoader[Elem] {
  override def parser = {
    val f = SAXParserFactory.newInstance()
    // Namespace awareness makes the parser report prefix mappings and namespace URIs, which the
    // adapter needs to build scopes.
    f.setNamespaceAware(true)
    f.setFeature("http://xml.org/sax/features/external-general-entities", false)
    f.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    f.newSAXParser()
  }

  val newAdapter = new ElxFactoryAdapter()

  def value = newAdapter.rootElem.asInstanceOf[Elem]

  override def characters(ch:Array[Char],start:Int,length:Int):Unit =
      newAdapter.characters(ch, start, length)

  override def endDocument():Unit = {
    newAdapter.scopeStack.pop()
  }

  override def endElement(uri:String, localName:String, qName:String):Unit =
      newAdapter.endElement(uri, localName, qName)

  override def processingInstruction(target:String, data:String):Unit =
      newAdapter.processingInstruction(target, data)

  /**
   * The TopScope pushed here gives the first startPrefixMapping a scope to chain onto. endDocument
   * pops it, so the stack ends as it began.
   */
  override def startDocument():Unit = {
    newAdapter.scopeStack.push(TopScope)
  }

  override def startElement(uri:String, localName:String, qName:String, atts:Attributes):Unit =
      newAdapter.startElement(uri, localName, qName, atts)

  override def startPrefixMapping(prefix:String, uri:String):Unit =
      newAdapter.startPrefixMapping(prefix, uri)

  override def endPrefixMapping(prefix:String):Unit =
      newAdapter.endPrefixMapping(prefix)
}
