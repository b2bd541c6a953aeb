/*
 * Reads and writes XML for repository universes. Loading accepts only a universe element whose
 * type is RepositoryUniverse.name and whose version is "1", then hands it to
 * RepositoryUniverse.load. Saving goes through getRepositoryUniverse, so a wrapped universe is
 * written as its base's XML.
 */
package com.alvator.data.universe
package repository

import scala.xml._
import com.alvator.v2.repository.FileObject
import com.alvator.v2.XMLUtil._

object RepositoryUniverseStorage extends Universe.Loader with Universe.Saver {
  val name = RepositoryUniverse.name
  
  def canLoad(xml: Elem, fromFile: FileObject) =
    xml.label == "universe" && textOrElse(xml, "@type", "") == RepositoryUniverse.name &&
      textOrElse(xml, "@version", "") == "1"

  def load(xml: Elem, fromFile: FileObject) = {
    require(canLoad(xml, fromFile))
    RepositoryUniverse.load(xml, fromFile)
  }

  def canSave(u:Universe) = getRepositoryUniverse(u).isDefined
  
  // Unwraps nested UniverseWrappers until a RepositoryUniverse is found
  def getRepositoryUniverse(u:Universe):Option[RepositoryUniverse] = {
    u match {
      case ru:RepositoryUniverse => Some(ru)
      case w:UniverseWrapper => getRepositoryUniverse(w.base)
      case _ => None
    }
  }
  
  def save(u:Universe):Elem = {
    getRepositoryUniverse(u) match {
      case Some(u) => u.xml 
      // Reached when the wrapper chain ends in a non-repository universe, which is exactly when
      // canSave is false.
      case None => throw new IllegalStateException("Universe is not a RepositoryUniverse")
    }
  }
}
