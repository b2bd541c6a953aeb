package com.alvator.data.universe

import com.alvator.arch.Tree
import com.alvator.v2.repository.FileObject
import scala.xml.Elem

/**
 * A named set of tables for ad hoc use, stored as <universe type="..." version="1">.
 */
trait Universe {
  def universeType: String

  /**
   * False once the file the universe was read from has changed.
   */
  def isCurrent(): Boolean

  def access(): List[Access]

  def configuration(): UniverseConfiguration

  def tableTree(): Tree[Table]

  def isUseable(t: Table): Boolean = t.attributes.enabled
}

object Universe {
  trait Loader {
    def name: String
    def canLoad(xml: Elem, fromFile: FileObject): Boolean
    def load(xml: Elem, fromFile: FileObject): Universe
  }

  trait Saver {
    def name: String
    def canSave(u: Universe): Boolean
    def save(u: Universe): Elem
  }
}

/**
 * Passes every member on to base; subclasses override what they change.
 */
class UniverseWrapper(val base: Universe) extends Universe {
  def universeType = base.universeType
  def isCurrent() = base.isCurrent()
  def access() = base.access()
  def configuration() = base.configuration()
  def tableTree() = base.tableTree()
  override def isUseable(t: Table) = base.isUseable(t)
}
