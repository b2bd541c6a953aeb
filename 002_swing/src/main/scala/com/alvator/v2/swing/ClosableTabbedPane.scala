/*
 * Gives each tab a close button. The peer's insertTab puts a panel with a label and a
 * cross-drawing button in place of the plain title. Clicking the button finds its tab's current
 * index and removes that page.
 */
package com.alvator.v2.swing

import java.awt.{ BasicStroke, Color, Component, Dimension, FlowLayout, Graphics, Graphics2D }
import javax.swing.{ BorderFactory, Icon, JButton, JLabel, JPanel, JTabbedPane, SwingConstants }
import javax.swing.plaf.basic.BasicButtonUI
import scala.swing.{ Swing, TabbedPane }

class ClosableTabbedPane extends TabbedPane {
  override lazy val peer: JTabbedPane = new JTabbedPane {
    override def insertTab(title: String, icon: Icon, component: Component, tip: String, index: Int): Unit = {
      // A null title keeps the pane from drawing the text itself, because the TabComponent label
      // shows it.
      super.insertTab(null, icon, component, tip, index)
      setTabComponentAt(index, new TabComponent(title, icon))
    }
  }

  class TabComponent(val title: String, val icon: Icon) extends JPanel {
    setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0))
    setOpaque(false)
    add(new JLabel(title, icon, SwingConstants.CENTER))
    add(new TabButton())

    class TabButton extends JButton {
      setPreferredSize(new Dimension(17, 17))
      setToolTipText("Close this tab")
      // Make the button look the same for all Laf's
      setUI(new BasicButtonUI())
      // Make it transparent
      setContentAreaFilled(false)
      // No need to be focusable
      setFocusable(false)
      setBorder(BorderFactory.createEtchedBorder())
      setBorderPainted(false)
      // Making nice rollover effect
      setRolloverEnabled(true)

      addActionListener(Swing.ActionListener(e => {
        // The index is looked up at click time because other tabs may have moved. It is -1 if this
        // tab is no longer in the pane.
        val idx = ClosableTabbedPane.this.peer.indexOfTabComponent(TabComponent.this)
        if (idx >= 0) {
          pages.remove(idx)
        }
      }))

      // we don't want to update UI for this button
      override def updateUI(): Unit = {}

      // paint the cross
      override def paintComponent(g: Graphics): Unit = {
        super.paintComponent(g)
        // shift the image for pressed buttons
        val g2 = g.create().asInstanceOf[Graphics2D]
        if (getModel.isPressed) g2.translate(1, 1)
        g2.setStroke(new BasicStroke(2))
        g2.setColor(if (getModel.isRollover) Color.BLUE else Color.BLACK)
        // On the 17×17 button the lines run from (6,6) to (10,10) and from (10,6) to (6,10), a
        // small centred cross.
        val delta = 6
        val w = getWidth
        val h = getHeight
        g2.drawLine(delta, delta, w - delta - 1, h - delta - 1)
        g2.drawLine(w - delta - 1, delta, delta, h - delta - 1)
        g2.dispose()
      }
    }
  }
}
