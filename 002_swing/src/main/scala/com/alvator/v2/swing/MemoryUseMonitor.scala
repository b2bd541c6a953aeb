/*
 * Shows JVM heap use as a green bar with a percentage, plus a tooltip giving used, total and max
 * sizes. readValues samples Runtime into the shared fields and repaints at once; it runs at
 * construction and every 15 seconds from a Swing timer, and TipHandler, the peer, draws from those
 * fields.
 */
package com.alvator.v2.swing

import java.awt.{BasicStroke, Color, Dimension, Font, Graphics, Graphics2D}
import javax.swing.{JComponent, ToolTipManager, Timer => STimer}

import scala.swing._

/**
 * A Memory Monitor GUI widget to be used while debugging a program.
 */
class MemoryUseMonitor extends Component {
  import Swing._

  override lazy val peer: TipHandler = new TipHandler

  border = BeveledBorder(Raised)

  val runtime = Runtime.getRuntime
  var total, free, used, max = 0L

  readValues()

  def readValues(): Unit = {
    // Collecting first makes free reflect memory left after garbage is reclaimed.
    runtime.gc()
    total = runtime.totalMemory
    free = runtime.freeMemory
    used = total - free
    max = runtime.maxMemory
    val sz = peer.getSize()
    peer.paintImmediately(0, 0, sz.width, sz.height)
  }

  val timer = new STimer(15000, ActionListener(e => readValues()))
  timer.start()

  class TipHandler extends JComponent {
    setPreferredSize(new Dimension(150, 16))
    ToolTipManager.sharedInstance.registerComponent(this)

    override def getToolTipText(): String =
      "Used: " + size(used) + " Total: " + size(total) + " Max: " + size(max)

    def size(value: Long): String =
      // Decimal units with strict tests: 2500000 gives 2MB, 1500 gives 1kB, and exactly 1000 gives
      // 1000B.
      if (value > 1000000) (value / 1000000).toInt + "MB"
      else if (value > 1000) (value / 1000).toInt + "kB"
      else value + "B"

    override def paintComponent(g: Graphics): Unit = {
      super.paintComponent(g)
      g.setColor(Color.BLACK)
      g.asInstanceOf[Graphics2D].setStroke(new BasicStroke())
      val sz = getSize()
      g.drawRect(0, 0, sz.width, sz.height)
      if (total > 0) {
        val div = sz.width / total.toFloat
        // Example: width 150, used 50 MB of a 100 MB total gives w = 75 pixels.
        val w   = (used.toDouble * div.toDouble).toFloat.toInt
        g.setColor(Color.GREEN)
        g.fillRect(1, 1, w, sz.height - 1)
        g.setColor(Color.BLACK)
        g.setFont(new Font("Arial", Font.PLAIN, 10))
        val percent = (used * 100) / total + "%"
        g.drawString(percent, 3, sz.height - 4)
      }
    }
  }
}
