/*
 * Writes bytes into a FileBackedStore and reads them back through its input stream. A body below
 * the threshold stays in memory; one above it spills to a file.
 */
package com.alvator.v2.util

import org.junit.Test
import org.junit.Assert._

class FileBackedStoreTest {
  private def roundTrip(threshold: Int, data: Array[Byte]): (Boolean, Array[Byte]) = {
    val store = new FileBackedStore(threshold)
    store.outputStream.write(data)
    val in = store.inputStream()
    // The in-memory flag is read after the input stream is opened. Reading goes byte by byte until
    // read returns -1.
    try Tuple2(store.outputStream.isInMemory, Iterator.continually(in.read()).takeWhile(_ >= 0).map(_.toByte).toArray)
    finally in.close()
  }

  @Test def smallBodiesStayInMemoryLargeOnesSpillToAFileAndBothReadBack() {
    val small = "abc".getBytes("UTF-8")
    // 5000 bytes exceed the 1024 threshold. Values repeat every 251 bytes, so a shifted or
    // reordered read-back would differ.
    val large = Array.tabulate[Byte](5000)(i => (i % 251).toByte)
    val (inMem, back) = roundTrip(1024, small)
    assertTrue(inMem); assertArrayEquals(small, back)
    val (inMem2, back2) = roundTrip(1024, large)
    assertFalse(inMem2); assertArrayEquals(large, back2)
  }
}
