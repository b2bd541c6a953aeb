/*
 * The WHERE-clause tree that DefaultSelectFormatter renders: fields, literals bound as parameters,
 * and binary conditions, each Condition carrying its SQL operator text.
 */
package com.alvator.data.universe.jdbc.sql

import com.alvator.data.Value

sealed trait Expression

case class BinaryExpression(left: Expression, condition: Condition, right: Expression) extends Expression

case class FieldExpression(name: String) extends Expression

/**
 * A value, passed to the statement as a parameter.
 */
case class LiteralExpression(value: Value) extends Expression

/**
 * Rendered as a parenthesised list of ? placeholders, the right side of In and NotIn.
 */
case class LiteralSetExpression(values: List[Value]) extends Expression

sealed abstract class Condition(val sql: String)
case object Equal extends Condition("=")
case object NotEqual extends Condition("<>")
case object LessThan extends Condition("<")
case object MoreThan extends Condition(">")
case object NotLessThan extends Condition(">=")
case object NotMoreThan extends Condition("<=")
case object In extends Condition("IN")
case object NotIn extends Condition("NOT IN")
/**
 * Joins two conditions; Select.andWhere uses it to add to an existing WHERE.
 */
case object And extends Condition("AND")
