package com.alvator.v2.swing.icons

import java.awt.image.BufferedImage
import javax.swing.ImageIcon

/**
 * The toolbar icons of the v2 widgets: blank 16x16 placeholders, since the tree holds no images.
 */
object Icon {
  private def blank() = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))

  val add = blank()
  val properties = blank()
  val delete = blank()
}
