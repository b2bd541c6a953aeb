/*
 * Decodes images from a classpath resource or a byte array into an Option, logging and returning
 * None when reading fails, and shows one image centred in a Swing component. Callers load an image
 * through the companion object and pass the result to setImage, which stores it and asks for a
 * repaint.
 */
package com.alvator.v2.swing

import java.awt.Graphics2D

import scala.swing._
import javax.imageio.ImageIO

import com.alvator.v2.{ARM, LoggingHelper}

object ImageBuffer extends LoggingHelper {
  def load(img: java.awt.Image): Option[java.awt.Image] = Some(img)

  def load(resource: String): Option[java.awt.Image] = {
    ARM.run { arm =>
      val cl = Thread.currentThread.getContextClassLoader
      val is = arm manage cl.getResourceAsStream(resource)

      try {
        val img = ImageIO.read(is)
        // ImageIO.read returns null when no installed reader recognises the data, so that case
        // becomes None rather than an exception.
        if (null != img) Some(img)
        else None
      } catch {
        case x: Throwable =>
          warn("Error reading image: " + x, x)
          None
      }
    }
  }

  def load(data: Array[Byte]): Option[java.awt.Image] =
    try {
      val img = ImageIO.read(new java.io.ByteArrayInputStream(data))
      if (null != img) Some(img)
      else None
    } catch {
      case x: Throwable =>
        warn("Error reading image: " + x, x)
        None
    }
}

class ImageBuffer extends Component {
  private var optImg: Option[java.awt.Image] = None

  def setImage(img: Option[java.awt.Image]): Unit = {
    optImg = img
    repaint()
  }

  def image(): Option[java.awt.Image] = optImg

  override def paintComponent(g: Graphics2D): Unit = {
    // draw the image centred in the component
    for (img <- optImg) {
      val w  = img.getWidth(null)
      val h  = img.getHeight(null)
      val sz = size
      // Example: a 200-pixel-wide component and a 120-pixel image give x = 40; a wider image gets
      // a negative offset and is clipped equally on both sides.
      val x  = (sz.width - w) / 2
      val y  = (sz.height - h) / 2
      g.drawImage(img, x, y, null)
    }
  }
}
