/*
 * Non-floatable toolbar with 3-pixel margins, holding buttons separated by 10-pixel gaps or
 * stretching glue.
 */
package com.alvator.v2.swing

import java.awt.Insets

import scala.swing._
import javax.swing.JToolBar

class Toolbar extends Component with SequentialContainer.Wrapper {
  override lazy val peer = new JToolBar

  peer.setFloatable(false)
  peer.setMargin(new Insets(3,3,3,3))

  def addGap   = contents += Swing.HStrut(10)
  def addGlue  = contents += Swing.HGlue
  def addButton(b: Button) = {
    contents += b
    // Button events are republished through this toolbar's reactions.
    listenTo(b)
  }
}
