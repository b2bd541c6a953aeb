/*
 * JSON body built from a ready string or from a map rendered by JsonFormatter, encoded to UTF-8
 * bytes on first access.
 */
package com.alvator.v2.http

import com.alvator.v2.util.{JSONFormatter => JsonFormatter}

case class    JSONResponse(s: String, code: Int = 200) extends DataResponse {
  def this(map: Map[String, Any]) = this(JsonFormatter.build(map))
  def this(map: Map[String, Any], code: Int) = this(JsonFormatter.build(map), code)
  def mimeType = "application/json"
  lazy val data = s.getBytes("UTF-8")
}
