/*
 * Streams a repository table's records lazily through the table's transformer, one source record
 * at a time. The inner iterator emits startData first, then the batch processRecord returns for
 * each source record, then endData once the source runs out. Each output is converted with the
 * transformer's output schema. The outer iterator registers the inner one with arm and only
 * delegates to it. Context pairs become push-context parameters.
 */
package com.alvator.data.universe.repository

import scala.annotation.tailrec
import scala.collection.JavaConversions._
import com.alvator.data._
import com.alvator.data2._
import com.alvator.data2.iterator._
import com.alvator.v2._

class DataRecordIterator(arm: ARM, val table: RepositoryTable, val ds: IDataRecordIterable, val context: Map[String, String])
    extends Iterator[DataRecord] {
  val it: IDataRecordIterator = arm.manage(new TransformedIterator(ds.iterator(context)))
  override def hasNext = it.hasNext
  override def next(): DataRecord = it.next

  private class TransformedIterator(base: IDataRecordIterator) extends IDataRecordIterator {
    private val cxt = new DefaultPushContext
    context.foreach(pair => cxt.setParameter(pair._1, pair._2))
    private var hitBaseEnd = false
    val tfr = table.transform.transformer(arm, table.ds.getSchema, cxt)
    val outSchema = tfr.schema
    private var iterator = tfr.startData.iterator
    // Running advance in the constructor makes hasNext accurate before the first next, even when
    // startData is empty.
    advance()
    override def hasNext = iterator.hasNext
    override def next: DataRecord = {
      val ret = iterator.next
      // Advancing right after taking ret pulls source records until a non-empty batch appears, so
      // hasNext reports whether any output remains.
      advance()
      ret.toRecord(outSchema)
    }
    override def close(): Unit = base.close()

    // Skips to the next non-empty batch of transformed records; once the base is exhausted, emits endData once.
    @tailrec
    private def advance(): Unit = if (!iterator.hasNext) {
      if (base.hasNext) {
        iterator = tfr.processRecord(DataMap(base.next)).iterator
        advance()
      } else if (!hitBaseEnd) {
        // Set before endData is fetched, so an empty endData doesn't make the recursion request it
        // again.
        hitBaseEnd = true
        iterator = tfr.endData.iterator
      }
    }
  }
}
