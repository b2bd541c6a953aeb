/*
 * Buffers written bytes in memory until they pass threshold, then spills to a temp file in the
 * system temp directory. Once writing is done, inputStream() closes the output and reads the bytes
 * back from memory or from the file.
 */
package com.alvator.v2.util

import java.io.{ByteArrayInputStream, File, FileInputStream, InputStream}

import org.apache.commons.io.output.DeferredFileOutputStream

class FileBackedStore(val threshold: Int) {
  private var isClosed = false

  val outputStream = new DeferredFileOutputStream(
    threshold, "mem-", ".dat", FileBackedStore.TempDir
  ) {
    // The flag lets inputStream() be called more than once without closing the underlying stream
    // twice.
    override def close() {
      if (!isClosed) {
        isClosed = true
        super.close()
      }
    }
  }

  def inputStream(): InputStream = {
    outputStream.close()

    if (outputStream.isInMemory)
      new ByteArrayInputStream(outputStream.getData)
    else
      new FileInputStream(outputStream.getFile)
  }
}

object FileBackedStore {
  val TempDir = new File(System.getProperty("java.io.tmpdir"))
}
