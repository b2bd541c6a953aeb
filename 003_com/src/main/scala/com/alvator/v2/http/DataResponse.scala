/*
 * Base for responses that hold their whole body in memory as bytes, tagged with a MIME type.
 */
package com.alvator.v2.http

abstract class DataResponse extends Response {
  def mimeType: String
  def data: Array[Byte]
}
