package com.alvator.data.universe

import com.alvator.data.Value
import com.alvator.data2.{DataRecord, DataSchema}
import com.alvator.v2.ARM

/**
 * The rows of a table for one set of parameter values.
 */
trait Rows {
  def schema: DataSchema

  /**
   * The iterator's resources are closed by arm.
   */
  def iterator(arm: ARM): Iterator[DataRecord]

  def count(arm: ARM): Int = iterator(arm).size
}

object Rows {
  sealed trait Where
  case object Equal extends Where
  case object NotEqual extends Where
  case object LessThan extends Where
  case object MoreThan extends Where
  case object NotLessThan extends Where
  case object NotMoreThan extends Where
}

/**
 * Rows read straight from their source.
 */
abstract class AbstractRows extends Rows

/**
 * Rows whose selections are collected as operations and applied when the rows are read, so that
 * the source (e.g. SQL) can do the work.
 */
trait DelayedRows extends Rows {
  /**
   * Rows whose primary key is one of keys.
   */
  def select(keys: List[Value]): Rows = withOp(RowsSelect(keys))

  def selectWhere(col: String, where: Rows.Where, value: Value): Rows = withOp(RowsSelectWhere(col, where, value))

  def selectIn(values: List[Value]): Rows = withOp(RowsSelectIn(values))

  def selectInNot(values: List[Value]): Rows = withOp(RowsSelectInNot(values))

  protected def withOp(op: RowsOperation): Rows
}

sealed trait RowsOperation
case class RowsSelect(keys: List[Value]) extends RowsOperation
case class RowsSelectWhere(col: String, where: Rows.Where, value: Value) extends RowsOperation
case class RowsSelectIn(values: List[Value]) extends RowsOperation
case class RowsSelectInNot(values: List[Value]) extends RowsOperation
case class RowsSelectFirst() extends RowsOperation
case class RowsSelectLast() extends RowsOperation
