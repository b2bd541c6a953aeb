/*
 * Turns a JDBC ResultSet into an iterator of DataRecords, reading one row ahead so hasNext can
 * answer without moving the cursor. The first row is read at construction, and each row's columns
 * are converted by type id through one string cache.
 */
package com.alvator.data.universe.jdbc

import java.sql.ResultSet

import com.alvator.data.RichSchema.schema2rich
import com.alvator.data2.datasource.jdbc.{JDBCDataSource, StringCache}
import com.alvator.data2.{DataRecord, DataSchema}
import com.alvator.v2.Holder

import scala.util.control.Exception.allCatch

class ResultSetIterator
    (schema: DataSchema, rs: ResultSet) extends Iterator[DataRecord] {

  private val cache = new StringCache()
  private val columnCount = schema.getColumnCount
  /**
   * Pairs each column's type id with its zero-based position; advance adds 1 because JDBC columns
   * start at 1.
   */
  private val dataTypes = schema.items.map(_.dataType.getTypeId).zipWithIndex
  // Holds the next record read ahead; empty once the result set is exhausted
  private val holder: Holder[DataRecord] = new Holder(Option(advance()))

  def hasNext(): Boolean = holder.isDefined()

  def next(): DataRecord = holder.swap(advance())

  /**
   * Any exception thrown while closing is swallowed.
   */
  def close(): Unit = allCatch { rs.close() }

  /**
   * Returns null when no row remains; Option turns that into an empty holder.
   */
  protected def advance(): DataRecord =
    if (rs.next()) {
      val data = new Array[AnyRef](columnCount)
      dataTypes.foreach { case (dt, idx) => data(idx) = JDBCDataSource.getDataFromIndex(rs, idx + 1, dt, cache) }
      new DataRecord(schema, data)
    }
    else null
}
