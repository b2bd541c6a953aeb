/*
 * Table whose rows begin as a delayed query with no operations. getSelect gives the base
 * non-distinct SELECT of fieldNames from tableName, and JDBCDelayedRows narrows that query before
 * running it.
 */
package com.alvator.data.universe.jdbc

import com.alvator.data.universe._
import com.alvator.data.universe.jdbc.sql._
import com.alvator.data2.DataSchema
import com.alvator.v2.param.Parameter

class JDBCDelayedTable(
  val universe: JDBCUniverse,
  val name: String,
  val tableName: String,
  val fieldNames: List[String],
  val schema: DataSchema,
  override val parameters: Seq[Parameter] = Nil,
  override val attributes: TableAttributes = new TableAttributes()
) extends Table with JDBCTable {

  def rows(context: Map[String, String]): Rows =
    JDBCDelayedRows(this, context, schema, Nil)

  def getSelect() =
    Select(
      distinct = false,
      selectItems,
      List(From(tableName))
    )

  def selectItems: List[NamedItem] = fieldNames.map(NamedItem)
}
