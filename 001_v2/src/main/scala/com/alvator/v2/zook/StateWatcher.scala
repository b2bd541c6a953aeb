/*
 * A chain link that logs connection-state changes, tagged with its name, for events with no path,
 * and passes each event that has a path to the next link.
 */
package com.alvator.v2.zook

import com.alvator.v2.LoggingHelper
import org.apache.zookeeper.Watcher.Event.KeeperState._

class StateWatcher(val name: String) extends ChainLink with LoggingHelper {

  override def toString = "StateWatcher(" + name + ")"

  def process(event: DKEvent, chain: List[ChainLink]) {
    // Path-less events stop here, since next is never called for them.
    if (event.path == null) {
      event.zkEvent.getState match {
        case SyncConnected =>
          info("SyncConnected: " + name)
        case Disconnected =>
          info("Disconnected: " + name)
        case Expired =>
          info("Expired: " + name)
        case other =>
          info(other + ": " + name)
      }
    }
    else next(event, chain)
  }
}
