/*
 * Creates the persistent base node if needed, then stores XML or text as UTF-8 bytes in new
 * persistent sequential nodes under it.
 */
package com.alvator.v2.zook

import scala.xml.Node

class Store(val path: String, val itemPrefix: String)(implicit val dk: DomainKeeper)  {

  // The prefix is joined straight onto path, as in "/a" + "/item-", so it must carry the slash.
  require(itemPrefix.startsWith("/"))

  dk.createIfNotExists(path, DomainKeeper.Persistent)

  val fullPrefix = path + itemPrefix

  def this(path: String)(implicit dk: DomainKeeper) = this(path, "/item-")

  def putXML(xml: Node) =
    dk.create(fullPrefix, xml.toString.getBytes("UTF-8"), DomainKeeper.PersistentSequential)

  def putText(s: String) =
    dk.create(fullPrefix, s.getBytes("UTF-8"), DomainKeeper.PersistentSequential)
}
