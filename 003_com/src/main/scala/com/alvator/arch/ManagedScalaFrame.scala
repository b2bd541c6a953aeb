package com.alvator.arch

import javax.swing.JFrame

import scala.swing.Frame

/**
 * A scala.swing Frame over a ManagedFrame, so the window keeps its saved place under the id.
 */
class ManagedScalaFrame(id: String, title0: String) extends Frame {
  override lazy val peer: JFrame with InterfaceMixin = new ManagedFrame(id, title0) with InterfaceMixin

  def getFrame: JFrame = peer
}
