/*
 * Turns an XML node into UTF-8 bytes on first access and sends them as text/html.
 */
package com.alvator.v2.http

import scala.xml.Node

case class    HTMLResponse(n: Node, code: Int = 200) extends DataResponse {
  def mimeType = "text/html"
  lazy val data = n.toString.getBytes("UTF-8")
}
