/*
 * Shows an image with a translucent copy of itself drifting over it and a white caption on top. A
 * thread started on construction moves the copy every 100 ms and queues a repaint on the event
 * thread until stop() sets the flag.
 */
package com.alvator.v2.swing

import java.awt.{ AlphaComposite, Color, Font, Graphics2D, RenderingHints }
import java.util.concurrent.atomic.AtomicBoolean
import scala.swing.Swing.onEDT

class Banner(resource: String, val text: String) extends Image(resource) {
  val half = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f)
  val full = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f)

  var _stop = new AtomicBoolean()
  def stop(): Unit = _stop.set(true)

  private val s1 = new State(0, 0, 1, 1)
  override def paintComponent(g: Graphics2D): Unit = {
    g.setComposite(full)
    g.drawImage(img, 0, 0, null)
    g.setComposite(half)
    // The 40% copy is drawn shifted up and left by the offset in s1, which the animation thread
    // keeps changing.
    g.drawImage(img, -s1.x, -s1.y, null)
    g.setComposite(full)
    g.setColor(Color.WHITE)
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    g.setFont(new Font("Arial", Font.BOLD | Font.ITALIC, 24))
    g.drawString(text, 10, 33)
  }

  val thread = new Thread("animation") {
    override def run(): Unit = {
      while (!_stop.get) {
        s1.step()
        onEDT(repaint())
        Thread.sleep(100)
      }
    }
  }
  thread.start()

  // Offset of the overlay image, bouncing between the image edges
  class State(var x: Int, var y: Int, var dx: Int, var dy: Int) {
    def step(): Unit = {
      val sz = size
      // The offset ranges over the image size minus the component size. For example, an image 300
      // wide in a 200-wide component lets x run from 0 to 100, and dx flips sign at each end.
      val spanX = img.getWidth(null) - sz.width
      val spanY = img.getHeight(null) - sz.height
      x += dx
      if (x < 0) { x = 0; dx = -dx }
      else if (x > spanX) { x = spanX; dx = -dx }
      y += dy
      if (y < 0) { y = 0; dy = -dy }
      else if (y > spanY) { y = spanY; dy = -dy }
    }
  }
}
