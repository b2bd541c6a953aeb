/*
 * Turns an XML node into UTF-8 bytes on first access and sends them as text/xml.
 */
package com.alvator.v2.http

import scala.xml.Node

case class     XMLResponse(n: Node, code: Int = 200) extends DataResponse {
  val mimeType = "text/xml"
  lazy val data = n.toString.getBytes("UTF-8")
}
