package com.alvator.data

import com.alvator.data2.{DataSchema, DataType}

/**
 * A typed value: the object a data record holds for a column of that type.
 */
case class Value(value: AnyRef)

object Value {
  private val parser = new DataSchema()

  /**
   * Parses str as dt; null or empty text gives null.
   */
  def apply(str: String, dt: DataType): Value =
    Option(parser.parse(dt, str)).map(new Value(_)).orNull
}
