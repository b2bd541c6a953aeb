/*
 * Views render an XML node from a context that pairs a remote repository with a path.
 */
package com.alvator.v2.webapp.portal

import com.alvator.arch.Path
import com.alvator.v2.repository.remote.RemoteRepository


case class PortalViewContext(repository: RemoteRepository, path: Path)

trait PortalView {
  /**
   * The div id is derived from id, so "menu" gives "menu-div".
   */
  def id: String; def divId: String = id + "-div"
  def render(cxt: PortalViewContext): scala.xml.Node }
