/*
 * Writes two records through BinaryDataStore into a temp file and reads them back with
 * BinaryDataSource, checking the record count and one string value.
 */
package com.alvator.data2.datasource.binary

import java.io.{File, FileOutputStream}
import java.nio.file.Files

import com.alvator.data2._
import com.alvator.data2.datasource.RawDataSource
import com.alvator.data2.output.BinaryDataStore
import org.junit.Assert._
import org.junit.Test

class BinaryDataSourceTest {
  @Test def readsBackWhatTheBinaryStoreWrote() {
    val schema = new DataSchema(true, Array("id", "name"), Array(DataType.LONG, DataType.STRING))
    val recs = Array(new DataRecord(schema, Array[AnyRef](java.lang.Long.valueOf(1), "a")),
                     new DataRecord(schema, Array[AnyRef](java.lang.Long.valueOf(2), "b")))
    val file = new File(Files.createTempDirectory("bin").toFile, "x.bin")
    val os = new FileOutputStream(file)
    // RawDataSource pushes the table's records into the store, which writes them to the file
    // stream.
    new RawDataSource(new DataTable("t", schema, recs)).pushTo(new DefaultPushContext, new BinaryDataStore(os, true))

    val src = new BinaryDataSource
    // The source reads from a file URL, not from a path.
    src.setURL(file.toURI.toString)
    val table = DataTable.build(new DefaultPushContext, src)
    assertEquals(2, table.getRecordCount)
    // Record 1 is the second record, and its column 1 holds "b".
    assertEquals("b", table.getRecord(1).getData()(1))
  }
}
