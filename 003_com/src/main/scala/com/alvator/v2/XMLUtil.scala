package com.alvator.v2

import scala.xml.{Elem, Node, NodeSeq, PrettyPrinter}

/**
 * Small lookups on scala.xml nodes. A path is "@attr" for an attribute or a child element name
 * for that child's text.
 */
object XMLUtil {

  def text(n: NodeSeq, path: String): Option[String] = {
    val found = n \ path
    if (found.isEmpty) None else Some(found.text)
  }

  def textOrElse(n: NodeSeq, path: String, default: String): String =
    text(n, path).getOrElse(default)

  def textOrFail(n: NodeSeq, path: String): String =
    text(n, path).getOrElse(throw new IllegalArgumentException("Missing " + path + " in " + n))

  def childElements(n: NodeSeq): Seq[Elem] =
    n.flatMap(_.child).collect { case e: Elem => e }

  def child(n: NodeSeq, name: String): Option[Node] =
    (n \ name).headOption

  def childOrFail(n: NodeSeq, name: String): Node =
    child(n, name).getOrElse(throw new IllegalArgumentException("Missing element " + name + " in " + n))

  def childOrElse(n: NodeSeq, name: String, default: => Node): Node =
    child(n, name).getOrElse(default)

  def prettyPrint(n: Node): String =
    new PrettyPrinter(200, 2).format(n)
}
