/*
 * Sends text under any given MIME type, encoded to UTF-8 bytes on first access.
 */
package com.alvator.v2.http

case class   StringResponse(mimeType: String, text: String, code: Int = 200) extends DataResponse {
  lazy val data = text.getBytes("UTF-8")
}
