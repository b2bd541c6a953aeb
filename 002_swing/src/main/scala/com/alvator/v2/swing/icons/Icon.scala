package com.alvator.v2.swing.icons

import java.awt.{BasicStroke, Color, Graphics2D}
import java.awt.image.BufferedImage
import javax.swing.ImageIcon

/**
 * The toolbar icons of the v2 widgets: 16x16 glyphs drawn here, since the tree holds no images.
 */
object Icon {
  private def glyph(draw: Graphics2D => Unit) = {
    val img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)
    val g = img.createGraphics()
    g.setColor(Color.DARK_GRAY)
    g.setStroke(new BasicStroke(2))
    draw(g)
    g.dispose()
    new ImageIcon(img)
  }

  val add = glyph { g => g.drawLine(3, 8, 13, 8); g.drawLine(8, 3, 8, 13) }
  val properties = glyph { g => Seq(2, 7, 12).foreach(g.fillRect(_, 10, 2, 2)) }
  val delete = glyph(_.drawLine(3, 8, 13, 8))
}
