/*
 * Holds one XML element as a string, a JDOM Element or a Scala Elem, and converts between these
 * forms on demand. Text is parsed with SAX parsers that have external entities switched off. JDOM
 * becomes Scala through SAXOutputter events fed into SAXLoader, which forwards them to
 * ElxFactoryAdapter. Scala becomes JDOM through XMLContent.toSAX, which replays the Elem as SAX
 * events into a JDOM SAXHandler. Each toX method returns the same object when it is already in
 * that form.
 */
package com.alvator.v2.xml

import java.io._

import org.xml.sax.ext.LexicalHandler
import org.xml.sax.helpers.{AttributesImpl, DefaultHandler}

import scala.xml._
import scala.xml.parsing._
import javax.xml.parsers.SAXParserFactory
import org.xml.sax._

trait XMLContent {
  def text(): String
  def jdom(): org.jdom2.Element
  def xml(): Elem
  def copy(): XMLContent
  def toJDOM(): XMLContent
  def toScala(): XMLContent
  def toText(): XMLContent
}

class TextContent(val text: String) extends XMLContent {
  def jdom():org.jdom2.Element = {
    val sb = new org.jdom2.input.SAXBuilder();
    // external entities are not resolved while parsing
    sb.setFeature("http://xml.org/sax/features/external-general-entities", false)
    sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    // The whole string is parsed on every call, and only the root element is kept from the built
    // document.
    return sb.build(new StringReader(text)).getRootElement()
  }

  def xml(): Elem = {
    val f = SAXParserFactory.newInstance()
    // external entities are not resolved while parsing
    f.setFeature("http://xml.org/sax/features/external-general-entities", false)
    f.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    XML.withSAXParser(f.newSAXParser()).loadString(text)
  }

  def copy(): TextContent = this
  def toJDOM(): XMLContent = new JDOMContent(this.jdom)
  def toScala(): XMLContent = new ScalaContent(this.xml)
  def toText(): XMLContent = this
}

class JDOMContent(val jdom:org.jdom2.Element) extends XMLContent {
  def text(): String = {
    val out = new org.jdom2.output.XMLOutputter
    val baos = new ByteArrayOutputStream
    out.output(jdom, baos)
    // The bytes are decoded as UTF-8 because that is XMLOutputter's default encoding.
    new String(baos.toByteArray, "UTF-8")
  }

  def xml(): Elem = {
    val saxLoader = new SAXLoader
    val saxOut = new org.jdom2.output.SAXOutputter(saxLoader)
    saxOut.output(jdom)
    // The value is read only after output() has sent the whole event stream, so the root element
    // is complete by then.
    saxLoader.value
  }

  /**
   * Going through the Scala form builds a new JDOM tree that shares no nodes with this one.
   */
  def copy(): JDOMContent = new JDOMContent(this.toScala.jdom)
  def toJDOM(): XMLContent = this
  def toScala(): XMLContent = new ScalaContent(this.xml)
  def toText(): XMLContent = new TextContent(this.text)
}

class ScalaContent(val xml: Elem) extends XMLContent {
  def text(): String = xml.toString()

  def jdom(): org.jdom2.Element = {
    val saxHandler = new org.jdom2.input.sax.SAXHandler
    XMLContent.toSAX(xml, saxHandler)
    saxHandler.getDocument().getRootElement()
  }

  def copy(): ScalaContent = this
  def toJDOM(): XMLContent = new JDOMContent(this.jdom)
  def toScala(): XMLContent = this
  def toText(): XMLContent = new TextContent(this.text)
}

object XMLContent {
  def apply(s: String) = new TextContent(s)
  def apply(e: Elem) = new ScalaContent(e)
  def apply(e: org.jdom2.Element) = new JDOMContent(e)

  /**
   * The events are framed by startDocument and endDocument. With the default TopScope, every
   * namespace binding of the root is announced as a prefix mapping.
   */
  def toSAX(
             x: Node,
             target: ContentHandler,
             pscope: NamespaceBinding = TopScope): Unit = {
    target.startDocument
    toSAXNode(x, target, pscope)
    target.endDocument
  }

  private def toSAXNode(x: Node, target: ContentHandler, pscope: NamespaceBinding): Unit = {
    // Comments reach the target only if it also implements LexicalHandler; otherwise they are
    // silently dropped.
    val lexical: LexicalHandler = target match {
      case lex: LexicalHandler =>
        lex
      case _ =>
        null
    }

    x match {
      case c: Comment => if (lexical != null) {
        lexical.comment(c.commentText.toCharArray, 0, c.commentText.length)
      }
      case x: Atom[_] =>
        val s = x.text
        target.characters(s.toCharArray, 0, s.length)
      case r: EntityRef =>
        val s = r.text
        target.characters(s.toCharArray, 0, s.length)
      case x: ProcInstr =>
        target.processingInstruction(x.target, x.proctext)
      // The children of a Group are given the group's scope as their parent scope, so each of them
      // announces only bindings that the group does not already have.
      case g: Group =>
        for (c <- g.nodes) {
          toSAXNode(c, target, x.scope)
        }
      case _ =>
        val uri = x.namespace
        val localName = x.label
        val qName =
          if (x.prefix == null) localName
          else x.prefix+":"+localName

        val xscope = x.scope
        val atts = new AttributesImpl
        if (x.attributes != null) {
          toSAX(xscope, x.attributes, atts)
        }
        // Only the bindings between this element's scope and the parent scope are announced. For
        // example, if the parent binds a and the child adds b, the child's chain runs b, then a,
        // so only b is mapped. The mapping is ended after endElement.
        startPrefix(xscope, pscope, target)
        target.startElement(uri, localName, qName, atts)
        for (c <- x.child) {
          toSAXNode(c, target, xscope)
        }
        target.endElement(uri, localName, qName)
        endPrefix(xscope, pscope, target)
    }
  }

  private def startPrefix(ns: NamespaceBinding, stop: NamespaceBinding, target: ContentHandler):Unit = {
    var cur = ns
    // The comparison is by reference, so the walk stops at the parent scope object. If that object
    // is not in the chain, the walk goes on through the binding whose parent is null and emits
    // that binding too.
    while (cur ne stop) {
      target.startPrefixMapping(
        if (cur.prefix != null) cur.prefix else "",
        cur.uri)
      if (cur.parent == null) return
      cur = cur.parent
    }
  }

  private def endPrefix(ns: NamespaceBinding, stop: NamespaceBinding, target: ContentHandler): Unit = {
    var cur = ns
    while (cur ne stop) {
      target.endPrefixMapping(
        if (cur.prefix != null) cur.prefix else "")
      if (cur.parent == null) return
      cur = cur.parent
    }
  }

  /**
   * This walks the linked MetaData chain. Attributes with a null value are skipped, and a prefixed
   * attribute gets its namespace URI by looking up its prefix in the element's scope.
   */
  private def toSAX(ns:NamespaceBinding, att:MetaData, atts:AttributesImpl):Unit = {
    var cur = att
    while (true) {
      cur.value match {
        case null => {}
        case _ => cur match {
          case p:PrefixedAttribute => atts.addAttribute(ns.getURI(p.pre), p.key, p.pre + (":"  + p.key), "CDATA", toString(p.value))
          case u:UnprefixedAttribute => atts.addAttribute("", u.key, u.key, "CDATA", toString(u.value))
          case Null => {}
        }
      }
      if (cur.hasNext) {
        cur = cur.next
      } else {
        return
      }
    }
  }

  /**
   * Attribute values are expected to hold only text atoms and entity references, whose texts are
   * joined in order.
   */
  private def toString(ns:Seq[Node]):String = {
    val sb = new StringBuilder
    ns.foreach((a:Node) => a match {
      case a:Atom[_] => sb.append(a.text)
      case er:EntityRef => sb.append(er.text)
    })
    sb.toString()
  }
}

// Turns SAX prefix mappings into namespace bindings on the scope stack
class ElxFactoryAdapter extends NoBindingFactoryAdapter {
  override def startPrefixMapping(prefix:String, uri:String) {
    val top = scopeStack.headOption.getOrElse(TopScope)
    // SAX uses empty strings for the default prefix and for no namespace, whereas NamespaceBinding
    // uses null, so the values are converted here.
    val p = if (prefix == "") null else prefix
    val u = if (uri == "") null else uri

    scopeStack push NamespaceBinding(p, u, top)
  }

  override def endPrefixMapping(prefix:String) {
    // The top binding is popped whatever prefix is given. This relies on mappings ending in the
    // reverse order of their starts.
    scopeStack.pop
  }
}

// Builds a Scala Elem from SAX events by forwarding them to the adapter
class SAXLoader extends DefaultHandler with factory.XMLLoader[Elem] {
  override def parser: SAXParser = {
    val f = SAXParserFactory.newInstance()
    // Namespace awareness is needed so that prefix-mapping events reach startPrefixMapping.
    f.setNamespaceAware(true)
    // external entities are not resolved while parsing
    f.setFeature("http://xml.org/sax/features/external-general-entities", false)
    f.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    f.newSAXParser()
  }

  val newAdapter = new ElxFactoryAdapter()

  /**
   * This is valid only after the whole event stream has been delivered, because rootElem is set
   * when the outermost element ends.
   */
  def value: Elem = newAdapter.rootElem.asInstanceOf[Elem]

  override def characters(ch: Array[Char], start: Int, length: Int) {
    newAdapter.characters(ch, start, length)
  }

  override def endDocument() {
    // This pops the TopScope that startDocument pushed.
    newAdapter.scopeStack.pop
  }

  override def endElement(uri:String, localName:String, qName:String) {
    newAdapter.endElement(uri, localName, qName)
  }

  override def processingInstruction(target: String, data: String) {
    newAdapter.processingInstruction(target, data)
  }

  override def startDocument() {
    // The TopScope pushed here is the base onto which the first prefix mapping chains its binding.
    newAdapter.scopeStack push TopScope
  }

  override def startElement(uri:String, localName:String, qName:String, atts:Attributes) {
    newAdapter.startElement(uri, localName, qName, atts)
  }

  override def startPrefixMapping(prefix:String, uri:String) {
    newAdapter.startPrefixMapping(prefix, uri)
  }

  override def endPrefixMapping(prefix:String) {
    newAdapter.endPrefixMapping(prefix)
  }
}
