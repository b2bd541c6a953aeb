/*
 * Loads an XML description of a node tree into a DomainKeeper. Each namespaced child element is
 * dispatched by its label: node elements create a persistent path, set its data, then recurse
 * under it; include elements load another file whose root is treated as a node; binary, markup and
 * text elements store content at the current path. The parent directory is passed along so that
 * file names resolve relative to the file that names them.
 */
package com.alvator.v2.zook

import java.io.File

import scala.xml.Elem

import com.alvator.v2._
import com.alvator.v2.RichIO._
import com.alvator.v2.XMLUtil._
import com.alvator.v2.zook.DomainKeeper._

class Loader(val file: File, val dk: DomainKeeper, val xml: Elem) extends LoggingHelper {

  import DomainHelper._

  info("loading " + file.getCanonicalPath)

  /**
   * With the default empty path, a top-level node named a is created at /a.
   */
  def process(path: String = ""): Unit =
    process(file.getParentFile, xml, path)

  private def process(parent: File, elem: Elem, path: String): Unit =
    childElements(elem)
      .filter(_.namespace == Namespace)
      .foreach { childElem =>
      childElem.label match {
        case "node" =>
          doNode(parent, childElem, path)

        case "include" =>
          doInclude(parent, childElem, path)

        case "require" =>
          doRequire(childElem)

        case "binary" =>
          new Binary(childElem.text) store (dk, path)

        case "markup" =>
          new Markup(childElements(childElem).head, isSubstitute(childElem)) store(dk, path)

        case "text" =>
          new Text(childElem.text, isSubstitute(childElem)) store(dk, path)

        // Any other label is logged and then aborts loading, because require(false) throws
        // IllegalArgumentException.
        case _ =>
          error("ERR:" + childElem.toString)
          require(false)
      }
    }

  def isSubstitute(n: scala.xml.Node): Boolean =
    Some("true") == text(n, "@substitute")

  def doNode(parent: File, node: Elem, path: String): Unit = {
    require(node.label == "node")

    val name = textOrFail(node, "@name")
    // merge defaults to false; with merge set to true, an existing path is reused through
    // createIfNotExists instead of create.
    val merge = "true" == textOrElse(node, "@merge", "false")
    val p = path + "/" + name
    if (merge) dk.createIfNotExists(p, Persistent)
    else dk.create(p, Persistent)
    text(node, "@file").foreach { f =>
      ARM.run { arm =>
        val data = arm.manage(new File(parent, f).input().buffered).contents
        dk.setData(p, data)
      }
    }
    text(node, "@value").foreach { v =>
      dk.setText(p, v)
    }
    process(parent, node, p)
  }

  def doInclude(parent: File, node: Elem, path: String): Unit = {
    require(node.label == "include")
    val includeName = textOrFail(node, "@file")
    val includeFile = new File(parent, includeName)
    info("including " + includeFile.getCanonicalPath)
    loadFile(includeFile) match {
      case Right(xml) =>
        require(xml.label == "node")
        // Passing the included file's own directory makes file attributes inside it resolve
        // against that directory.
        doNode(includeFile.getParentFile, xml, path)

      // A load failure is only logged, and processing goes on with the next element.
      case Left(ex) =>
        error("include error from " + includeFile.getCanonicalPath + ": " + ex.getMessage)
    }
  }

  def doRequire(node: Elem): Unit = {
    require(node.label == "require")
    val defined = textOrFail(node, "@defined")
    // A default only fills a system property that is unset; the check below still fails if
    // lookupMap lacks the name.
    text(node, "@default").foreach { defaultValue =>
      if (java.lang.System.getProperty(defined) == null) {
        java.lang.System.setProperty(defined, defaultValue)
        info("Using default " + defined + "=" + defaultValue)
      }
    }
    require(lookupMap(dk).isDefinedAt(defined), "The required parameter " + defined + " has not been defined")
  }
}
