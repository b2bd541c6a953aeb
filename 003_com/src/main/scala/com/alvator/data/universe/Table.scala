/*
 * A universe table read once per set of parameter values through rows, with factory and saver
 * traits that turn a table into and out of XML.
 */
package com.alvator.data.universe

import com.alvator.data2.DataSchema
import com.alvator.v2.param.Parameter
import scala.xml.Node

trait Table {
  def name: String
  def schema: DataSchema
  def parameters: Seq[Parameter]
  def attributes: TableAttributes

  /**
   * context holds the parameter values.
   */
  def rows(context: Map[String, String]): Rows

  override def toString() = name
}

trait TableFactory {
  def load(xml: Node): Table
}

trait TableSaver {
  def save(t: Table): Node
}
