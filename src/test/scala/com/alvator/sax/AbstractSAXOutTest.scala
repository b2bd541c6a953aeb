/*
 * Drives AbstractSAXOut through a minimal subclass whose constructor writes the given object at
 * once. Note beans go to NoteSAXOut, which emits a note element with a name attribute and passes
 * its text on as a text child. A SAX TransformerHandler serialises the events into a string, so
 * indentation and escaping can be checked.
 */
package com.alvator.sax

import java.io.StringWriter
import javax.xml.transform.sax.SAXTransformerFactory
import javax.xml.transform.stream.StreamResult
import org.apache.log4j.Logger
import org.jdom2.Element
import org.xml.sax.ContentHandler
import org.xml.sax.helpers.AttributesImpl
import com.alvator.sax.delegates.BaseStringSAXOut
import org.junit.Test
import org.junit.Assert._

class Note(val name: String, val text: String) extends IBean {
  def getTagName = "note"
  def loaded() {}
  def dispose() {}
  def copyAttrs(out: Element) {}
  def shallowCopy(): AnyRef = this
}

object NoteSAXOut extends IBeanSAXOut {
  def getTagName = "note"
  def output(out: ISAXOut, b: IBean) { output(out, b, getTagName) }
  /**
   * The tag parameter lets a caller rename the element; the two-argument output passes "note".
   */
  def output(out: ISAXOut, b: IBean, tag: String) {
    val n = b.asInstanceOf[Note]
    val a = new AttributesImpl; a.addAttribute("", "name", "name", "CDATA", n.name)
    out.startElement(tag, a); out.output(n.text, "text"); out.endElement(tag)
  }
}

class TestSAXOut(ch: ContentHandler, o: AnyRef) extends AbstractSAXOut(ch, o, true, null) {
  def getLog = Logger.getLogger(classOf[TestSAXOut])
  /**
   * Every bean, whatever its type, goes to NoteSAXOut, and every plain value to a new
   * BaseStringSAXOut.
   */
  protected def lookupBeanOutputter(b: IBean) = NoteSAXOut
  protected def lookupBaseOutputter(o: AnyRef) = new BaseStringSAXOut
}

class AbstractSAXOutTest {
  @Test def beansAndPlainValuesAreWrittenThroughTheirOutputtersWithIndentation() {
    val sw = new StringWriter
    val th = javax.xml.transform.TransformerFactory.newInstance.asInstanceOf[SAXTransformerFactory].newTransformerHandler
    th.getTransformer.setOutputProperty("omit-xml-declaration", "yes")
    th.setResult(new StreamResult(sw))
    // Construction alone produces the output; no further call is made.
    new TestSAXOut(th, new Note("a", "x < y"))
    val nl = System.getProperty("line.separator")
    // Expected: a newline and two spaces before the nested text element, "<" escaped as "&lt;",
    // and the two closing tags with nothing between them.
    assertTrue(sw.toString, sw.toString.startsWith("<note name=\"a\">" + nl + "  <text>x &lt; y"))
    assertTrue(sw.toString, sw.toString.endsWith("</text></note>"))
  }
}
