package com.alvator.data.universe.jdbc.sql

/**
 * A SELECT statement as a tree; DefaultSelectFormatter turns it into SQL.
 */
case class Select(distinct: Boolean, items: List[SelectItem], from: List[From], where: Option[Expression] = None)

object Select {
  /**
   * Adds cond to the WHERE clause with AND.
   */
  def andWhere(s: Select, cond: Expression): Select =
    s.copy(where = Some(s.where.map(w => BinaryExpression(w, And, cond)).getOrElse(cond)))
}

sealed trait SelectItem

case class NamedItem(name: String) extends SelectItem

/**
 * COUNT(*)
 */
case object CountItems extends SelectItem

case class From(tableName: String)
