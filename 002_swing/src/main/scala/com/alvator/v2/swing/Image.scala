/*
 * Loads an image resource through the thread's context class loader when constructed, then paints
 * it unscaled from the top-left corner.
 */
package com.alvator.v2.swing

import com.alvator.v2.ARM
import scala.swing._
import java.awt.Graphics2D
import javax.imageio.ImageIO

class Image(val resource: String) extends Component {
	
	val img = loadImage()
	
	override def paintComponent(g: Graphics2D) {
		//Draw image at its natural size.
		g.drawImage(img, 0, 0, null);
	}
	
	private def loadImage() : java.awt.Image = ARM.run { arm =>
		val cl = Thread.currentThread().getContextClassLoader()
		val is = arm.manage(cl.getResourceAsStream(resource))
		ImageIO.read(is)
	}
}
