/*
 * Adds column listing and primary-key lookup to a DataSchema through an implicit conversion. items
 * copies each column's name, type and attributes, and pkIdxs returns the indexes of columns
 * carrying PrimaryKey, ordered by key sequence.
 */
package com.alvator.data

import com.alvator.data2.{DataAttributes, DataSchema, DataType}
import com.alvator.data2.attributes.PrimaryKey
import scala.collection.JavaConversions._

object RichSchema {
  implicit def schema2rich(s: DataSchema): RichSchema = new RichSchema(s)

  case class Item(name: String, dataType: DataType, attrs: DataAttributes)
}

class RichSchema(val schema: DataSchema) {
  import RichSchema.Item

  def items(): Seq[Item] = schema.getColumns.toList.map(c => Item(c.name, c.`type`, c.attrs))

  /**
   * Indexes of the primary key columns in key sequence order.
   */
  def pkIdxs: Seq[Int] =
    (0 until schema.getColumnCount)
      .flatMap(i => Option(schema.getAttribute(i, classOf[PrimaryKey])).map(pk => (pk.getSequence, i)))
      .sortBy(_._1)
      .map(_._2)
}
