/*
 * Builds a Version from a v XML element, taking its id, by, ts and len attributes as raw strings.
 */
package com.alvator.v2.repository.remote

import com.alvator.v2.LoggingHelper
import scala.xml.Node

case class Version(id: String, by: String , ts: String, len: String) extends LoggingHelper

object Version {
  def apply(xml: Node) = {
    // require throws IllegalArgumentException for any other element.
    require(xml.label == "v")
    val id = com.alvator.v2.XMLUtil.textOrFail(xml, "@id")
    val by = com.alvator.v2.XMLUtil.textOrFail(xml, "@by")
    val ts = com.alvator.v2.XMLUtil.textOrFail(xml, "@ts")
    val len =com.alvator.v2.XMLUtil.textOrFail(xml, "@len")
    new Version(id, by, ts, len)
  }
}
