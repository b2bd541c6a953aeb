/*
 * Base for responses whose body is read from an InputStream; length is None unless a subclass
 * overrides it.
 */
package com.alvator.v2.http

import java.io.InputStream

abstract class StreamResponse extends Response {
  def mimeType: String
  def is: InputStream
  def code: Int
  def length: Option[Long] = None
}
