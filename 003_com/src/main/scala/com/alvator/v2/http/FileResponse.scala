/*
 * Streams a local file, opening a new FileInputStream on each call to is; length is the file's
 * size.
 */
package com.alvator.v2.http

import java.io.{File, FileInputStream}

case class FileResponse(mimeType: String,
                        file: File,
                        code: Int = 200) extends StreamResponse {

  def is = new FileInputStream(file)
  override def length = Some(file.length)
}
