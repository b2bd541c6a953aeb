/*
 * Wraps a JPanel using CardLayout as a scala-swing container. Children are added under names,
 * show(name) brings that card forward, and the gap accessors pass straight to the layout.
 */
package com.alvator.v2.swing

import java.awt.CardLayout
import javax.swing.JPanel
import scala.swing.{ Component, Container, Panel }

class CardPanel extends Panel with Container.Wrapper {
  override lazy val peer: JPanel = new JPanel(new CardLayout())

  /**
   * The cast holds only while the peer keeps the CardLayout it was built with.
   */
  private def layoutManager: CardLayout = peer.getLayout.asInstanceOf[CardLayout]

  protected def add(c: Component, name: String): Unit = peer.add(c.peer, name)

  def show(name: String): Unit = layoutManager.show(peer, name)

  def vGap: Int = layoutManager.getVgap

  def vGap_=(n: Int): Unit = layoutManager.setVgap(n)

  def hGap: Int = layoutManager.getHgap

  def hGap_=(n: Int): Unit = layoutManager.setHgap(n)
}
