package com.alvator.v2.http

import java.io.{File, FileInputStream, InputStream}

import scala.util.control.Exception.allCatch

// The backing file is deleted after the input stream is closed.
case class TempFileResponse(mimeType: String,
                            file: File,
                            code: Int = 200) extends StreamResponse {
  def is = {
    new InputStream {
      // The file is opened when the wrapper is built, so a missing file throws here.
      val base = new FileInputStream(file)
      def read() = base.read()
      override def read(array: Array[Byte]) = base.read(array)
      override def read(array: Array[Byte], off: Int, len: Int) = base.read(array, off, len)
      override def close() = {
        // deliberately ignoring errors
        allCatch { base.close() }
        // Runs after base is closed, so the file is no longer held open.
        allCatch { file.delete() }
        // if cant delete just let it be
        ()
      }
    }
  }
}
