/*
 * Wraps a ready byte array with its MIME type; status defaults to 200.
 */
package com.alvator.v2.http

case class ByteArrayResponse(mimeType: String, data: Array[Byte], code: Int = 200) extends DataResponse
