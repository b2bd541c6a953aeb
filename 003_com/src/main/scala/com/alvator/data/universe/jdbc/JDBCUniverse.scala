/*
 * Models a JDBC universe as a connection pool, a table tree and its source file; newUniverse makes
 * one with default pool settings and an empty tree, and JDBCUniverseStorage.load builds one from
 * XML.
 */
package com.alvator.data.universe.jdbc

import java.sql.PreparedStatement

import com.alvator.arch.Tree

import com.alvator.v2.ARM
import com.alvator.data.universe._
import com.alvator.v2.repository.FileObject

object JDBCUniverse {
  val name = "jdbc"

  def newUniverse(file: FileObject): Universe = {
    val defaultPoolConfig : ConnectionPoolConfig = new ConnectionPoolConfig("", "")
    val pool = new C3POPool(defaultPoolConfig)
    val tree = new Tree.Immutable.Tree[Table]()
    new JDBCUniverse(pool, tree, file)
  }
}

class JDBCUniverse(
    val pool: ConnectionPool,
    val tableTree: Tree[Table],
    val file: FileObject
  ) extends Universe {

  val universeType = JDBCUniverse.name
  /**
   * Fixed at construction, so isCurrent turns false once the file changes: for example, a snapshot
   * of 1000 and a later edit that gives 2000 no longer match.
   */
  val snapshot: Long = file.lastModified
  def isCurrent() = snapshot == file.lastModified

  def access(): List[Access] = Nil
  def configuration() = new UniverseConfiguration(true)

  def prepareStatement(arm: ARM, sql: String): PreparedStatement = sys.error("todo")

  private def loadTables() : Seq[JDBCTable] = sys.error("todo")
}
