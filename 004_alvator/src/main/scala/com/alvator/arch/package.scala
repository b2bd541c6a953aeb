package com.alvator

import scala.xml.Node

/**
 * The parts of arch that only the web application uses.
 */
package object arch {
  type MimeType = com.alvator.v2.arch.MimeType
  val MimeType = com.alvator.v2.arch.MimeType
  type MimeInfo = com.alvator.v2.arch.MimeInfo

  /**
   * XML reading: n ^ "@a" is the text of an attribute or child ("" when absent), n ^? "@a" the
   * same as an Option, n --> "c" the first child c (it throws when absent), n -?> "c" an Option.
   */
  implicit class node2Rich(val n: Node) extends AnyVal {
    def ^(name: String): String = (n \ name).text
    def ^?(name: String): Option[String] = (n \ name).headOption.map(_.text)
    def -->(name: String): Node = (n \ name).headOption.getOrElse(throw new IllegalArgumentException(s"No $name in <${n.label}>"))
    def -?>(name: String): Option[Node] = (n \ name).headOption
  }
}
