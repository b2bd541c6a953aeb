/*
 * Wraps a ZooKeeper client so that callers work inside one subtree, "/" plus the domain, using
 * paths relative to it. Incoming paths go through full() to get the absolute node path, and paths
 * coming back from create and getEvent have that prefix removed again. Every node is created with
 * one digest ACL built from the domain's credentials. Watch flags register the watcher given to
 * the constructor. The connection sits in _zk, which reconnect() replaces, so callers should go
 * through zk() and not keep their own handle.
 */
package com.alvator.v2.zook

import java.io.ByteArrayInputStream
import java.util.ArrayList

import scala.collection.JavaConversions._
import scala.xml.{Node => XMLNode}

import com.alvator.arch.Path
import com.alvator.v2.LoggingHelper
import org.apache.zookeeper.KeeperException.{NoNodeException => ZKNoNode}
import org.apache.zookeeper.KeeperException.{NodeExistsException => ZKNodeExists}
import org.apache.zookeeper.data.{Stat => ZKStat, ACL => ZKACL, Id => ZKId}
import org.apache.zookeeper.{CreateMode => ZKCreateMode, WatchedEvent => ZKEvent, Watcher => ZKWatcher, ZooKeeper => ZK, ZooDefs}

/**
 * Pairs the raw ZooKeeper event with its path relative to the domain; getEvent builds these.
 */
class DKEvent(val path: String, val zkEvent: ZKEvent)

class DomainKeeper(val watcher: ZKWatcher, val domain: String) extends LoggingHelper {

  val hosts = ZKProperties.hosts

  val timeout = ZKProperties.timeout

  val key = ZKProperties.key(domain)

  val credentials = new DigestCredentials(domain, key)

  /**
   * Class vals initialise top to bottom, and buildACLS and buildZK read credentials, so both must
   * stay below it or they would see null.
   */
  val ACLS: java.util.List[ZKACL] = buildACLS()

  private var _zk: ZK = buildZK()

  val pathPrefix = "/" + domain

  protected def buildZK(): ZK = {
    val newzk = new org.apache.zookeeper.ZooKeeper(hosts, timeout, watcher)
    credentials.addAuthInfo(newzk)
    newzk
  }

  final def zk(): ZK =
    _zk

  /**
   * Closing ends the old session, and ZooKeeper then removes the ephemeral nodes it owned, such as
   * lock and alive nodes.
   */
  def reconnect() {
    _zk.close()
    _zk = buildZK()
  }

  def close() {
    _zk.close()
  }

  // Maps a domain-relative path ("" or "/" meaning the domain root) to its absolute ZooKeeper path
  def full(path: String): String = {
    // With domain "d": "" or "/" gives "/d", and "/a/b" gives "/d/a/b". "a" and "/a/" are
    // rejected.
    if (path == "" || path == "/") {
      pathPrefix
    } else if (!path.startsWith("/")) {
      throw new IllegalArgumentException("path does not start with '/' : " + path)
    } else if (path.endsWith("/")) {
      throw new IllegalArgumentException("path ends in / prefix=" + pathPrefix + " path=" + path)
    } else {
      pathPrefix + path
    }
  }

  /**
   * Connection-state events carry no path and give None. A node event for "/d/x" gives "/x", and
   * one for the root "/d" gives "". A path outside the domain fails the require.
   */
  def getEvent(event: ZKEvent): Option[DKEvent] = {
    val path = event.getPath
    if (path == null) {
      None
    } else {
      require(path.startsWith(pathPrefix))
      Some(new DKEvent(path.substring(pathPrefix.length), event))
    }
  }

  //
  // Domain operations
  //

  def createDomain(): Boolean = {
    // Returns true whenever the node was absent at the check, even if another client created it
    // before our create did.
    val path = "/" + domain
    if (zk.exists(path, false) == null) {
      try {
        zk.create(path, null, ACLS, DomainKeeper.Persistent)
      }
      catch {
        case e: ZKNodeExists => // just means it was created after we checked (race condition)
      }
      true
    } else {
      false
    }
  }

  def domainExists(): Boolean = {
    val path = "/" + domain
    zk.exists(path, false) != null
  }

  /**
   * NoNode from either step counts as already deleted.
   */
  def deleteDomain() {
    try {
      delete("")
      zk.delete("/" + domain, -1)
    }
    catch {
      case e: ZKNoNode => // already deleted
    }
  }

  def isValidToken(token: String): Boolean = {
    this.domain == TokenHelper.getDomain(token)
  }

  //
  // CRUD operations
  //

  def createIfNotExists(path: String, mode: ZKCreateMode) {
    createIfNotExists(new Path(path), mode)
  }

  def createIfNotExists(path: String, data: Array[Byte], mode: ZKCreateMode) {
    createIfNotExists(new Path(path), data, mode)
  }

  def createIfNotExists(path: String, text: String, mode: ZKCreateMode) {
    createIfNotExists(new Path(path), text.getBytes("UTF-8"), mode)
  }

  /**
   * Missing ancestors are created first, with the same mode and no data. An existing node is left
   * as it is. A concurrent create between exists and create throws NodeExists to the caller.
   */
  def createIfNotExists(path: Path, mode: ZKCreateMode) {
    if (!path.parent.isEmpty) {
      createIfNotExists(path.parent, mode)
    }
    val fullPath = full(path.toString)
    if (zk.exists(fullPath, false) == null) {
      zk.create(fullPath, null, ACLS, mode)
    }
  }

  /**
   * Ancestors get no data. If the target already exists, its data is overwritten unconditionally,
   * since version -1 matches any version.
   */
  def createIfNotExists(path: Path, data: Array[Byte], mode: ZKCreateMode) {
    if (!path.parent.isEmpty) {
      createIfNotExists(path.parent, mode)
    }
    val fullPath = full(path.toString)
    if (zk.exists(fullPath, false) == null) {
      zk.create(fullPath, data, ACLS, mode)
    }
    else {
      zk.setData(fullPath, data, -1)
    }
  }

  /**
   * ZooKeeper returns the path it actually created, which for sequential modes has a counter
   * appended, so the stripped result is the caller's handle to the node.
   */
  def create(path: String, mode: ZKCreateMode): String = {
    zk.create(full(path), null, ACLS, mode).substring(pathPrefix.length)
  }

  def create(path: String, data: Array[Byte], mode: ZKCreateMode): String = {
    zk.create(full(path), data, ACLS, mode).substring(pathPrefix.length)
  }

  def exists(path: Path): Boolean = checkExists(path.toString).isDefined

  def checkExists(path: String): Option[ZKStat] = {
    val stat = zk.exists(full(path), false)
    if (stat == null) None else Some(stat)
  }

  def checkExistsAndWatch(path: String): Option[ZKStat] = {
    val stat = zk.exists(full(path), true)
    if (stat == null) None else Some(stat)
  }

  /**
   * An ephemeral owner of 0 marks a persistent node. A missing node is neither persistent nor
   * ephemeral.
   */
  def isPersistent(path: String): Boolean = {
    checkExists(path) match {
      case None => false
      case Some(stat) => stat.getEphemeralOwner == 0
    }
  }

  def isEphemeral(path: String): Boolean = {
    checkExists(path).map(_.getEphemeralOwner).getOrElse(0L) != 0L
  }

  def getChildren(path: String): List[String] = {
    zk.getChildren(full(path), false).toList
  }

  def getChildrenAndWatch(path: String): List[String] = {
    zk.getChildren(full(path), true).toList
  }

  def watchChildren(path: String) {
    zk.getChildren(full(path), true)
  }

  def getChildCount(path: String): Int = {
    checkExists(path).map(_.getNumChildren).getOrElse(0)
  }

  def getXML(path: String): Option[XMLNode] = {
    getXML(path, watch = false)
  }

  def getXMLAndWatch(path: String): Option[XMLNode] = {
    getXML(path, watch = true)
  }

  /**
   * IllegalArgumentException, a bad path from full(), is rethrown. Parse or connection failures
   * are logged and become None, the same result as a missing node.
   */
  def getXML(path: String, watch: Boolean): Option[XMLNode] = {
    try {
      getData(path, watch).map {
        case bytes =>
          // external entities are not resolved
          val factory = javax.xml.parsers.SAXParserFactory.newInstance()
          factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
          scala.xml.XML.withSAXParser(factory.newSAXParser()).load(new ByteArrayInputStream(bytes))
      }
    } catch {
      case x: IllegalArgumentException => throw x
      case t: Throwable =>
        warn("getXML: exception reading from '" + path + "': " + t)
        None
    }
  }

  def getText(path: String): Option[String] = {
    getData(path, watch = false).map(new String(_, "UTF-8"))
  }

  def getText(path: Path): Option[String] = getText(path.toString)

  def getTextOrFail(path: String): String = {
    getData(path, watch = false).map(new String(_, "UTF-8")) match {
      case Some(s) => s
      case _ => throw new IllegalStateException("Missing configuration item: " + path)
    }
  }

  def getTextAndWatch(path: String): Option[String] = {
    getData(path, watch = true).map(new String(_, "UTF-8"))
  }

  def getData(path: String): Option[Array[Byte]] = {
    getData(path, watch = false)
  }

  def getDataAndWatch(path: String): Option[Array[Byte]] = {
    getData(path, watch = true)
  }

  /**
   * A watch is only set through getData, so a missing node leaves no watch. If the node disappears
   * between exists and getData, NoNode propagates. Null node data becomes the shared empty array,
   * so getText returns "" for it.
   */
  def getData(path: String, watch: Boolean): Option[Array[Byte]] = {
    val fullPath = full(path)
    Option(zk.exists(fullPath, false)).map { stat =>
      Option(zk.getData(fullPath, watch, stat)).getOrElse(DomainKeeper.EmptyBytes)
    }
  }

  /**
   * Unlike the two-argument form, this one fills the caller's stat and maps null data to None.
   */
  def getData(path: String, watch: Boolean, stat: ZKStat): Option[Array[Byte]] = {
    val fullPath = full(path)
    val bytes = zk.getData(fullPath, watch, stat)
    if (bytes != null) Some(bytes) else None
  }

  def setText(path: String, text: String) {
    zk.setData(full(path), text.getBytes("UTF-8"), -1)
  }

  def setXML(path: String, xml: XMLNode) {
    zk.setData(full(path), xml.toString.getBytes("UTF-8"), -1)
  }

  def setData(path: String, data: Array[Byte]) {
    zk.setData(full(path), data, -1)
  }

  /**
   * Recursively copies data and children of persistent nodes. An ephemeral node is skipped
   * together with its subtree. Existing target nodes have their data overwritten. The null
   * fallback is only reached if the source vanishes between the two reads.
   */
  final def clone(fromPath: String, toPath: String) {
    checkExists(fromPath).foreach {
      stat =>
        // do not clone ephemerals
        if (stat.getEphemeralOwner == 0) {
          val data = getData(fromPath).getOrElse(null)
          createIfNotExists(toPath, data, DomainKeeper.Persistent)
          getChildren(fromPath).foreach(c => clone(fromPath + "/" + c, toPath + "/" + c))
        }
    }
  }

  /**
   * Depth-first and pre-order with relative paths, so "/a" with child "b" gives List("/a",
   * "/a/b"). A missing path gives Nil.
   */
  final def descendentsAndSelf(path: String): List[String] = {
    checkExists(path) match {
      case None => Nil
      case _ => path :: getChildren(path).flatMap(c => descendentsAndSelf(path + "/" + c))
    }
  }

  /**
   * Children go first because ZooKeeper refuses to delete a node that still has children.
   */
  def delete(path: String) {
    val fullPath = full(path)
    try {
      zk.getChildren(fullPath, false).foreach(c => delete(path + "/" + c))
      zk.delete(fullPath, -1)
    }
    catch {
      case e: ZKNoNode => // someone else already deleted the node
    }
  }

  //
  // Locking
  //

  def lock[T](name: String)(code: => T): T = {
    create(name + "/lock", DomainKeeper.Ephemeral)
    try {
      code
    } finally {
      delete(name + "/lock")
    }
  }

  //
  // Application announcements
  //

  def alive(name: String) {
    val path = name + "/alive"
    def hasOwner(stat: ZKStat): Boolean = stat.getEphemeralOwner != 0L
    checkExists(path) match {
      case Some(stat) if hasOwner(stat) =>
        warn(path + " already belongs to " + stat.getEphemeralOwner)
        throw new ZKNodeExists
      case Some(stat) =>
        warn(path + " exists but has no owner")
        delete(path)
        create(path, DomainKeeper.Ephemeral)
      case None =>
        create(path, DomainKeeper.Ephemeral)
    }
  }

  def dead(name: String) {
    delete(name + "/alive")
  }

  /**
   * True only for an existing node whose ephemeral owner is not 0, so a leftover persistent
   * "alive" node counts as dead.
   */
  def isAlive(name: String): Boolean = {
    checkExists(name + "/alive").map(_.getEphemeralOwner).getOrElse(0L) != 0L
  }

  //
  // helpers
  //

  def displayTree(path: String): String = {
    val sb = new StringBuilder
    display(sb, path)
    sb.toString
  }

  def bytes(n: XMLNode): Array[Byte] =
    n.toString.getBytes("UTF-8")

  def bytes(s: String): Array[Byte] =
    s.getBytes("UTF-8")

  /**
   * The slash check avoids doubling: displayTree("") prints "", then "/a", then "/a/b", one per
   * line.
   */
  private def display(sb: StringBuilder, path: String) {
    sb.append(path).append("\n")
    val parent = if (path.endsWith("/")) path else path + "/"
    for (c <- zk.getChildren(full(path), false)) {
      display(sb, parent + c)
    }
  }

  /**
   * One entry: the digest scheme with the credentials' id, holding all permissions.
   */
  private def buildACLS(): ArrayList[ZKACL] = {
    val id = new ZKId("digest", credentials.id)
    val acl = new ZKACL(ZooDefs.Perms.ALL, id)
    val ret = new ArrayList[ZKACL]
    ret.add(acl)
    ret
  }
}

/**
 * EmptyBytes is one shared array returned for nodes whose data is null.
 */
object DomainKeeper {
  val EmptyBytes = new Array[Byte](0)

  val Persistent = ZKCreateMode.PERSISTENT
  val PersistentSequential = ZKCreateMode.PERSISTENT_SEQUENTIAL
  val Ephemeral = ZKCreateMode.EPHEMERAL
  val EphemeralSequential = ZKCreateMode.EPHEMERAL_SEQUENTIAL
}
