/*
 * Builds the whole table in memory, passes every record through the transformer (startData, then
 * each record, then endData), and then returns the results by index.
 */
package com.alvator.data.universe.repository

import com.alvator.data._
import com.alvator.data2._
import com.alvator.v2._

class IterableTable(arm: ARM, val table: RepositoryTable, context: Map[String, String])
    extends Iterator[DataRecord] with LoggingHelper {
  private var idx = 0
  private val cxt = new DefaultPushContext
  context.foreach(pair => cxt.setParameter(pair._1, pair._2))
  private val dataTable = transform(DataTable.build(cxt, table.ds))
  /**
   * The count is fixed once the transformed table is built.
   */
  private val count = dataTable.getRecordCount

  override def hasNext = idx < count
  override def next(): DataRecord = {
    val ret = dataTable.getRecord(idx)
    idx += 1
    ret
  }

  private def transform(data: DataTable): DataTable = {
    val tfr = table.transform.transformer(arm, data.getSchema, cxt)
    val recs = new scala.collection.mutable.ListBuffer[DataMap]
    recs ++= tfr.startData.iterator.toList
    data.getRecords().iterator.foreach {
      rec =>
        val dm = DataMap(rec)
        recs ++= tfr.processRecord(dm).iterator.toList
    }
    recs ++= tfr.endData.iterator.toList
    // Records are converted with the table's declared schema, not the transformer's output schema.
    new DataTable(table.name, table.schema, recs.map(dm => dm.toRecord(table.schema)).toArray)
  }
}
