/*
 * Builds one SQL SELECT from a list of pending row operations and runs it only when rows are
 * iterated or counted. withOp pushes each operation onto the head of the list. iterator and count
 * reverse the list and fold the operations, oldest first, into the table's base select as extra
 * AND conditions. The formatted SQL and its parameters go to a JDBCSQLTable for execution.
 */
package com.alvator.data.universe.jdbc

import com.alvator.data.RichSchema._
import com.alvator.data.universe._
import com.alvator.data.universe.Rows.Where
import com.alvator.data.universe.jdbc.sql._
import com.alvator.data2.{DataRecord, DataSchema, DataType}
import com.alvator.v2.ARM

case class JDBCDelayedRows(
  table: JDBCDelayedTable,
  context: Map[String, String],
  schema: DataSchema,
  ops: List[RowsOperation]
) extends DelayedRows {

  def iterator(arm: ARM): Iterator[DataRecord] = {
    // The list is reversed because withOp adds the newest operation at the head, and the fold must
    // apply operations in call order.
    val f = format(constructSelect(ops.reverse))
    val sqlTable = new JDBCSQLTable(
      table.universe, table.name, f.sql, table.schema, table.parameters, table.attributes
    )

    sqlTable.rows(context, f.params).iterator(arm)
  }

  override def count(arm: ARM): Int = {
    val qual = constructSelect(ops.reverse)
    // Keeps all filters but swaps the select list for a count item, which is read through a
    // one-column LONG schema.
    val f = format(qual.copy(items = List(sql.CountItems)))
    val countSchema = new DataSchema(true, Array("Count"), Array(DataType.LONG))
    val sqlTable = new JDBCSQLTable(
      table.universe, table.name, f.sql, countSchema, table.parameters, table.attributes
    )
    val rows = sqlTable.rows(context, f.params).iterator(arm)
    // Reads just the first row, which holds the count value, and narrows that number to Int.
    val row = rows.next
    row.getData(0).asInstanceOf[Number].intValue
  }

  protected def withOp(op: RowsOperation): Rows = copy(ops = op :: ops)

  protected def format(select: Select): DefaultSelectFormatter = new DefaultSelectFormatter(new DatabaseMetadata, select)

  private def constructSelect(ops: List[RowsOperation]): Select =
    ops.foldLeft(table.getSelect()) { (ast, op) => augmentSelect(ast, op) }

  /**
   * Key-based filters compare only the first primary-key column.
   */
  private def pkName(): String = schema.getColumnName(schema.pkIdxs(0))

  def augmentSelect(ast: Select, op: RowsOperation): Select = op match {

    case RowsSelect(keys) =>
      Select.andWhere(ast,
        BinaryExpression(FieldExpression(pkName()), sql.In, LiteralSetExpression(keys))
      )

    case RowsSelectWhere(col, where, value) =>
      Select.andWhere(ast,
        BinaryExpression(FieldExpression(col), condition(where), LiteralExpression(value))
      )

    case RowsSelectIn(values) =>
      Select.andWhere(ast,
        BinaryExpression(FieldExpression(pkName()), sql.In, LiteralSetExpression(values))
      )

    case RowsSelectInNot(values) =>
      Select.andWhere(ast,
        BinaryExpression(FieldExpression(pkName()), sql.NotIn, LiteralSetExpression(values))
      )

    // First and last selections add no SQL condition, so the select is returned as it is.
    case _: RowsSelectFirst => ast

    case _: RowsSelectLast => ast
  }

  private def condition(where: Where): Condition = where match {
    case Rows.Equal => sql.Equal
    case Rows.NotEqual => sql.NotEqual
    case Rows.LessThan => sql.LessThan
    case Rows.MoreThan => sql.MoreThan
    case Rows.NotLessThan => sql.NotLessThan
    case Rows.NotMoreThan => sql.NotMoreThan
  }
}
