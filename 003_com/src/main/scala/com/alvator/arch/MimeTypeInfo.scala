/*
 * Loads a two-way mapping between file extensions and MIME types from XML when constructed, then
 * answers lookups in either direction. It reads mimetypes.xml from the config directory, or the
 * bundled classpath resource if that file is absent. Parsing uses a SAX parser that resolves no
 * external entities or DTDs. Each child element gives a MIME type in its name attribute and its
 * extensions as child elements.
 */
package com.alvator.arch 

import scala.xml.XML
import java.io.InputStream
import java.io.File
import java.io.FileInputStream
import javax.xml.parsers.SAXParserFactory
import com.alvator.v2.XMLUtil
import com.alvator.v2.LoggingHelper

class MimeTypeInfo extends IMimeInfo with LoggingHelper {
  import scala.collection.mutable.HashMap

  val mapExtMime = new HashMap[String, String]
  val mapMimeExt = new HashMap[String, String]

  // Runs after both maps are initialized, since calling it earlier would hit null maps.
  load

  /**
   * Unknown keys yield an empty string instead of None.
   */
  def getMimeType(ext: String) = mapExtMime.get(ext) getOrElse ""
  def getExtension(mimeType: String) = mapMimeExt.get(mimeType) getOrElse ""

  def load = {
    getConfigStream foreach { is =>
      XMLUtil.childElements(XML.withSAXParser(safeParser).load(is)) foreach { e =>
        val mimetype = XMLUtil.textOrFail(e, "@name")
        XMLUtil.child(e, "extension") foreach { e1 =>
          val ext = e1.text
          mapMimeExt.put(mimetype, ext)
        }
        // An extension listed under several types maps to whichever type is read last.
        e \ "extension" foreach { e1 =>
          val ext = e1.text
          mapExtMime.put(ext, mimetype)
        }
      }
    }
  }

  // Parser that does not resolve external entities or DTDs
  private def safeParser = {
    val factory = SAXParserFactory.newInstance()
    factory.setNamespaceAware(false)
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    factory.newSAXParser()
  }

  private def getConfigStream: Option[InputStream] = {
    try {
      val file = new File(Elixir.getConfigDir, "mimetypes.xml")
      if (file.exists) {
        Some(new FileInputStream(file))
      } else {
        // Read from package 
        info("Get mimetype.xml from resource")
        val cl = Thread.currentThread.getContextClassLoader
        Option(cl.getResourceAsStream("config/mimetypes.xml"))
      }
    } catch {
      // Any failure here yields None, so load adds nothing and both maps stay empty.
      case e: Throwable => None
    }
  }
}
