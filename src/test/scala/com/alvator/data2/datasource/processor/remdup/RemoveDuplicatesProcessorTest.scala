/*
 * Runs RemoveDuplicatesProcessor over a parent table through a ProcessorDataSource. With no test
 * columns, three rows in give two out: the repeated apple,3 is dropped and the first-seen order
 * stays.
 */
package com.alvator.data2.datasource.processor.remdup

import com.alvator.data2.{DataRecord, DataSchema, DataTable, DataType}
import com.alvator.data2.datasource.processor.ProcessorDataSource
import org.junit.Assert._
import org.junit.Test

class RemoveDuplicatesProcessorTest {
  /** Unsorted input and no test column: a record equal to an earlier one in every column is dropped. */
  @Test def withoutTestColumnsIdenticalRecordsAreRemoved() {
    val s = new DataSchema(true, Array("Name", "Qty"), Array[DataType](DataType.STRING, DataType.LONG))
    val rows = Seq(("apple", 3L), ("pear", 7L), ("apple", 3L)).map { case (n, q) => new DataRecord(s, Array[AnyRef](n, Long.box(q))) }
    val p = new RemoveDuplicatesProcessor
    // The empty name array means no test columns, so a record must match an earlier one in every
    // column to be dropped.
    p.setProcessorNode(new DuplicateNode(false, Array[String]()))
    val src = new ProcessorDataSource("p")
    src.setProcessor(p); src.setParent(new DataTable("Sales", s, rows.toArray))
    assertEquals("apple,pear", DataTable.build(src).getRecords.map(_.getData(0)).mkString(","))
  }
}
