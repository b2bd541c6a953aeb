package com.alvator.data

import com.alvator.data2.{DataRecord, DataSchema}

/**
 * A record as column name to value, the form transforms work on.
 */
case class DataMap(values: Map[String, AnyRef]) {
  def apply(name: String): AnyRef = values.getOrElse(name, null)

  /**
   * Columns of schema missing here are null.
   */
  def toRecord(schema: DataSchema): DataRecord =
    new DataRecord(schema, Array.tabulate[AnyRef](schema.getColumnCount)(i => apply(schema.getColumnName(i))))
}

object DataMap {
  def apply(rec: DataRecord): DataMap = {
    val s = rec.getSchema
    new DataMap((0 until s.getColumnCount).map(i => s.getColumnName(i) -> rec.getData(i)).toMap)
  }
}
