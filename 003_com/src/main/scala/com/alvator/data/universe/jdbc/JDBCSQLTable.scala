/*
 * Describes a table defined by an SQL string inside a JDBCUniverse; each rows call wraps the
 * table, the context map and any prepared values in a new JDBCSQLRows.
 */
package com.alvator.data.universe.jdbc

import com.alvator.data._
import com.alvator.data2.DataSchema
import com.alvator.data.universe._
import com.alvator.v2.param.Parameter

class JDBCSQLTable (
    val universe: JDBCUniverse,
    val name: String,
    val sql: String,
    val schema: DataSchema,
    val parameters: Seq[Parameter] = Nil,
    val attributes: TableAttributes = new TableAttributes()
  ) extends Table with JDBCTable {

  /**
   * Same as calling the two-argument overload below with Nil as preparedValues.
   */
  def rows(context: Map[String, String]): Rows = new JDBCSQLRows(this, context, Nil)
  def rows(context: Map[String, String], preparedValues: List[Value]): Rows =
    new JDBCSQLRows(this, context, preparedValues)
}
