/*
 * Writes a one-row ARFF file with a date attribute and a numeric one. It then infers the schema
 * and checks that the date column becomes a timestamp that reads back as a date.
 */
package com.alvator.data2.datasource.arff

import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat

import com.alvator.data2.{DataTable, DataType, DefaultPushContext}
import org.junit.Assert._
import org.junit.Test

class ARFFDataSourceTest {
  /** A DATE attribute infers a timestamp column, so its values read as dates. */
  @Test def aDateAttributeInfersATimestampColumn() {
    val f = File.createTempFile("sales", ".arff"); f.deleteOnExit()
    // The single data row holds a date with a time of day and a Qty of 3.
    Files.write(f.toPath, "@relation sales\n@attribute Day date\n@attribute Qty numeric\n@data\n2024-03-05T10:30:00,3\n".getBytes("UTF-8"))
    val src = new ARFFDataSource
    src.setURL(f.toURI.toString)
    // The inferred schema must be set on the source before the table is built.
    src.setSchema(src.inferSchema(new DefaultPushContext))
    assertEquals(DataType.TIMESTAMP, src.getSchema.getColumnType(0))
    // The expected value is parsed with seconds left at zero, matching the zero seconds in the
    // file.
    assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-05 10:30"), DataTable.build(src).getRecords()(0).getData()(0))
  }
}
