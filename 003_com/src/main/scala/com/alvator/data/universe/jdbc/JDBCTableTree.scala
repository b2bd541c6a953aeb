/*
 * Supplies the loader that JDBCUniverseStorage.load calls with the tables element to get the
 * universe's Tree[Table].
 */
package com.alvator.data.universe.jdbc

import com.alvator.arch.Tree
import com.alvator.data.universe._

import scala.xml.Node

object JDBCTableTree {

  def load(xml: Node): Tree[Table] = null
}
