package com.alvator.v2.zook

import com.alvator.v2.LoggingHelper
import org.apache.zookeeper._

import scala.annotation._
import scala.util.Sorting._

class Queue(val path: String)(implicit val dk: DomainKeeper) extends Watcher with LoggingHelper {
  import dk.{full, checkExists, create, getChildrenAndWatch, zk}
  import DomainKeeper.PersistentSequential

  val mutex = new Object

  val fullPath = full(path)

  // The queue node must already exist. Construction fails rather than creating it.
  if (checkExists(path).isDefined) {
  }
  else throw new RuntimeException("Queue path not available: '" + path + "'")

  def put(data: Array[Byte]) =
    create(path + "/item-", data, PersistentSequential)

  def put(s: String) =
    create(path + "/item-", s.getBytes("UTF-8"), PersistentSequential)

  @tailrec
  final def get(): Array[Byte] = {
    debug("get")
    import org.apache.zookeeper.data.Stat

    val children = zk.getChildren(fullPath, this).toArray(new Array[String](0))

    if (children.isEmpty) {
      // queue is empty
      mutex.synchronized {
        info("Paused")
        // Blocks with no timeout until process sees a change on this path. Looked at again under
        // the lock, since an item put after the first look would otherwise never wake this wait.
        if (zk.getChildren(fullPath, this).isEmpty) mutex.wait
      }
      get
    }
    else {
      // Sequential node names end in a zero-padded counter, so a plain string sort puts the oldest
      // item first.
      quickSort(children)
      val min = children.head
      val minPath = full(path + "/" + min)
      debug("minPath=" + minPath)
      val stat: Stat = zk.exists(minPath, false)
      if (stat != null) {
        try {
          val data = zk.getData(minPath, false, stat)
          // Version -1 deletes whatever version is present. If another consumer removed the node
          // first, getData or delete throws and the loop retries.
          zk.delete(minPath, -1)
          debug("it is our data")
          data
        }
        catch {
          case ex: KeeperException => {
            // someone else claimed the node before us, try again
            debug("another listener got it : " + ex)
            get
          }
        }
      }
      else {
        debug("already gone")
        get
      }
    }
  }

  def process(event: WatchedEvent) {
    debug("watching " + event.getPath)
    event.getPath match {
      case `fullPath` =>
        mutex.synchronized {
          mutex.notify
        }
        // ZooKeeper watches fire only once, so the watch is set again after every notification.
        zk.getChildren(fullPath, this)
      case _ =>
    }
  }

  private def value(s: String) = s.substring(5).toInt
}
