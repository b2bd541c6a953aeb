/*
 * Turns a Select tree into SQL text plus the ordered list of values to bind to its ? placeholders.
 */
package com.alvator.data.universe.jdbc.sql

import com.alvator.data.Value
import com.alvator.data.universe.jdbc.DatabaseMetadata
import scala.collection.mutable.ListBuffer

/**
 * Formats select as SQL for a prepared statement: names are quoted by meta and every literal is
 * a ? whose value is in params, in order.
 */
class DefaultSelectFormatter(meta: DatabaseMetadata, select: Select) {
  /**
   * Filled by param while format runs, so its order always matches the order of the ? marks in
   * sql.
   */
  private val values = new ListBuffer[Value]

  val sql: String = format(select)

  /**
   * sql must be declared above params: vals initialise in declaration order, and moved above sql,
   * params would copy a still empty buffer.
   */
  val params: List[Value] = values.toList

  private def format(s: Select): String =
    "SELECT " + (if (s.distinct) "DISTINCT " else "") +
      s.items.map(item).mkString(", ") +
      " FROM " + s.from.map(f => meta.quote(f.tableName)).mkString(", ") +
      s.where.map(w => " WHERE " + expression(w, false)).getOrElse("")

  private def item(i: SelectItem): String = i match {
    case NamedItem(name) => meta.quote(name)
    case CountItems => "COUNT(*)"
  }

  /**
   * Inner binary expressions get parentheses so precedence survives; the top one stays bare. E.g.
   * a = 1 AND b IN (2, 3) gives (a = ?) AND (b IN (?, ?)), names quoted by meta, with params 1, 2,
   * 3.
   */
  private def expression(e: Expression, nested: Boolean): String = e match {
    case BinaryExpression(l, c, r) =>
      val s = expression(l, true) + " " + c.sql + " " + expression(r, true)
      if (nested) "(" + s + ")" else s
    case FieldExpression(name) => meta.quote(name)
    case LiteralExpression(v) => param(v)
    case LiteralSetExpression(vs) => vs.map(param).mkString("(", ", ", ")")
  }

  private def param(v: Value): String = {
    values += v
    "?"
  }
}
