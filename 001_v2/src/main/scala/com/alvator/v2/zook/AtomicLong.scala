/*
 * Keeps a shared counter in a ZooKeeper node, stored as eight big-endian bytes. Construction
 * creates the parent path and seeds the node with 0 when it is absent. incValue reads the value
 * with its version and writes value + 1 only if that version is unchanged, retrying on conflict.
 */
package com.alvator.v2.zook

import com.alvator.arch.Path
import org.apache.zookeeper.KeeperException.BadVersionException
import org.apache.zookeeper.KeeperException.NodeExistsException

class AtomicLong (val path: Path) (implicit val dk: DomainKeeper)

extends com.alvator.v2.LoggingHelper {

  import DomainKeeper._
  import dk.ACLS

  val fullPath = dk.full(path.toString)
  val zk = dk.zk

  // ZooKeeper rejects a create whose parent is missing, so the parent must exist first.
  if (!path.parent.isEmpty) dk.createIfNotExists(path.parent, Persistent)

  // Create the counter node with an initial value of 0 unless another client already did
  zk.exists(fullPath, false) match {
    case stat if stat != null =>
    case null =>
      try { 
        zk.create(fullPath, long2bytes(0L), ACLS, Persistent) 
      } catch {
        case ex: NodeExistsException =>
      }
  }

  // Returns the current value and stores value + 1, retrying when the node version changed meanwhile
  def incValue () : Long = {
    zk.exists(fullPath, false) match {
      case stat if stat != null =>
        val ret = bytes2long(zk.getData(fullPath, false, stat))
        val nextArray = long2bytes(ret + 1)
        try {
          // This write is conditional: it throws BadVersionException if another client changed the
          // node after getData.
          zk.setData(fullPath, nextArray, stat.getVersion)
          ret
        } catch {
          case ex: BadVersionException =>
            debug("Concurrent modification detected with " + stat.getVersion)
            incValue()
        }
      case null => throw new IllegalStateException("Can't read AtomicLong from " + path)
    }
  }

  /**
   * Most significant byte comes first, so 1L gives seven zero bytes and then 1.
   */
  def long2bytes (longValue : Long) : Array[Byte] = {
    val buffer = new Array[Byte](8)
    buffer(0) = (longValue >>> 56).toByte
    buffer(1) = (longValue >>> 48).toByte
    buffer(2) = (longValue >>> 40).toByte
    buffer(3) = (longValue >>> 32).toByte
    buffer(4) = (longValue >>> 24).toByte
    buffer(5) = (longValue >>> 16).toByte
    buffer(6) = (longValue >>>  8).toByte
    buffer(7) = (longValue >>>  0).toByte
    buffer
  }
  /**
   * Only the top byte keeps its sign and the rest are masked, so a byte of -1 at index 7 adds 255,
   * not -1.
   */
  def bytes2long(buffer:Array[Byte]): Long = {
    (
      ((buffer(0).toLong << 56) +
       ((buffer(1) & 255).toLong << 48) +
       ((buffer(2) & 255).toLong << 40) +
       ((buffer(3) & 255).toLong << 32) +
       ((buffer(4) & 255).toLong << 24) +
       ((buffer(5) & 255).toLong << 16) +
       ((buffer(6) & 255).toLong <<  8) +
       ((buffer(7) & 255) <<  0))
    )
  }
}
