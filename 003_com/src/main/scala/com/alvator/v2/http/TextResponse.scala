/*
 * Plain-text response whose text is encoded to UTF-8 bytes on first access to data.
 */
package com.alvator.v2.http

case class    TextResponse(text: String, code: Int = 200) extends DataResponse {
  val mimeType = "text/plain"
  lazy val data = text.getBytes("UTF-8")
}
