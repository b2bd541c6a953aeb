package com.alvator.v2.http

import scala.collection.mutable.HashMap

trait Response {
  def code: Int
  val headers = new HashMap[String, String]
  val cookies = new HashMap[String, String]
  /**
   * Returns this typed as Response, so chaining loses the subclass; a repeated key overwrites.
   */
  def withHeader(kv: (String, String)) = { headers += kv; this }
  def withCookie(kv: (String, String)) = { cookies += kv; this }
  def withHeaders(map: Map[String, String]) = { headers ++= map; this }
  /** a cookie with an empty value is sent as expired, which clears it */
  def withCookies(map: Map[String, String]) = { cookies ++= map; this }
  def withoutHeader(key: String) = { headers -= key; this }
}
