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
}
