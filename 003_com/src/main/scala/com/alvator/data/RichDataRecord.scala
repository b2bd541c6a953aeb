package com.alvator.data

import com.alvator.data2.{DataRecord, DataType}

object RichDataRecord {
  implicit def record2rich(r: DataRecord): RichDataRecord = new RichDataRecord(r)
}

class RichDataRecord(val record: DataRecord) {
  /**
   * The column's value as a Value of dt; null when the record holds null.
   */
  def value(idx: Int, dt: DataType): Value =
    Option(record.getData(idx)).map(o => new Value(dt.narrow(o))).orNull
}
