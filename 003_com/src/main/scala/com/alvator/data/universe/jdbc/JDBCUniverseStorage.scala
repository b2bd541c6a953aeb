/*
 * Acts as the XML Universe.Loader and Saver for JDBC universes: canLoad picks matching elements,
 * then load builds the pool before the table tree.
 */
package com.alvator.data.universe.jdbc

import com.alvator.v2.XMLUtil._
import com.alvator.data.universe._
import com.alvator.v2.repository.FileObject

import scala.xml._

object JDBCUniverseStorage
    extends Universe.Loader
    with    Universe.Saver {

  val name = JDBCUniverse.name

  /**
   * A missing type or version attribute reads as "" and fails the check, so only a universe
   * element with type jdbc and version 1 matches.
   */
  def canLoad(xml: Elem, fromFile: FileObject) = 
        xml.label == "universe" && textOrElse(xml, "@type"   , "") == name &&
                                   textOrElse(xml, "@version", "") == "1"

  def load(xml: Elem, fromFile: FileObject): Universe = {
    val poolConfig = ConnectionPoolConfig.load(childOrFail(xml, "pool"))
    val pool = new C3POPool(poolConfig)
    val tables = JDBCTableTree.load(childOrFail(xml, "tables"))
    new JDBCUniverse(pool, tables, fromFile)
  }

  def canSave(u: Universe) = 
      // Option turns a null universe into None, so null gives false rather than a match error.
      Option(u).collect { case x: JDBCUniverse => x }.isDefined

  def save(u: Universe): Elem = null
}
