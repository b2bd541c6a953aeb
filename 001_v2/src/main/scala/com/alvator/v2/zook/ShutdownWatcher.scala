/*
 * Runs the by-name onShutdown block when the children of the shutdown control path include an
 * entry named "now". It checks on the first init call and on each event for that path, always
 * passing events on.
 */
package com.alvator.v2.zook

import com.alvator.v2.LoggingHelper

class ShutdownWatcher(onShutdown: => Unit)(implicit val dk: DomainKeeper)
    extends ChainLink with LoggingHelper {

  import dk.getChildrenAndWatch

  val name = "/shutdown/control"

  private var alreadyInit = false

  private var shutdownInProgress = false

  /**
   * Only the first init call lists and watches the control path; later calls go straight to
   * super.init.
   */
  override def init(chain: List[ChainLink]) {
    if (!alreadyInit) {
      alreadyInit = true
      getChildrenAndWatch(name)
    }
    super.init(chain)
  }

  def process(event: DKEvent, chain: List[ChainLink]) {
    if (event.path == name) readControl
    next(event, chain)
  }

  def readControl() {
    getChildrenAndWatch(name).filter(_ == "now").foreach {
      _ => {
        info("Shutdown request received")
        shutdownInProgress = true
        onShutdown
      }
    }
  }
}
