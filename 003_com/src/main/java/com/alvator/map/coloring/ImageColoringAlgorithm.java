/*
 * Takes colours from the top row of an image loaded from the config string. A position selects a
 * pixel column, and the legend draws that row stretched over the rectangle.
 */
package com.alvator.map.coloring;

import com.alvator.util.FileUtil;
import com.alvator.util.URLLoader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class ImageColoringAlgorithm extends PositionBasedColoringAlgorithm {
	@Override
	public void setConfig(String s) throws RuntimeException {
		// is is assigned inside the read call so the finally block can close whatever stream was
		// opened, even when ImageIO fails. A format ImageIO cannot read becomes an IOException and
		// then a RuntimeException.
		InputStream is = null;
		try {
			BufferedImage image = ImageIO.read(is = URLLoader.getInputStream(s));
			if (image == null)
				throw new IOException("Unsupported image format: " + s);
			m_Image = image;
			m_Width = image.getWidth();
		} catch (IOException ex) {
			throw new RuntimeException("Error reading image: " + ex, ex);
		} finally {
			FileUtil.close(is);
		}
	}
	
	//
	// Random access required by PositionBasedColoringAlgorithm
	//
	@Override
	public Color getColor(float pos) {
		// pos 0 maps to column 0 and pos 1 to the last column. With a width of 101, pos 0.5 gives
		// column 50; the cast truncates toward zero.
		int x = (int) (pos * (m_Width - 1));
		return new Color(m_Image.getRGB(x, 0));
	}

	//
	// Draw the image row scaled over the range directly
	//
	@Override
	public void fillContinuousRange(Graphics2D g2, Rectangle rc, boolean vertical, boolean ascending) {
		g2.translate(rc.x, rc.y);
		
		if (vertical) {
			// A quarter turn makes the image's horizontal axis run down the rectangle. The
			// -rc.width shift moves the drawing back inside it, which is why width and height swap
			// in drawImage.
			g2.rotate(Math.PI / 2);
			g2.translate(0, -rc.width);
			
			// Descending order swaps the source x bounds, so the row is drawn mirrored.
			if (ascending)
				g2.drawImage(m_Image, 0, 0, rc.height, rc.width, 0, 0, m_Width, 1,
					null);
			else
				g2.drawImage(m_Image, 0, 0, rc.height, rc.width, m_Width, 0, 0, 1,
					null);
			
			// The transforms are undone in reverse order, so the caller's Graphics2D is left as it
			// was received.
			g2.translate(0, rc.width);
			g2.rotate(-Math.PI / 2);
		} else {
			if (ascending)
				g2.drawImage(m_Image, 0, 0, rc.width, rc.height, 0, 0, m_Width, 1,
					null);
			else
				g2.drawImage(m_Image, 0, 0, rc.width, rc.height, m_Width, 0, 0, 1,
					null);
		}
		g2.translate(-rc.x, -rc.y);
	}
	
	private BufferedImage m_Image;
	private int m_Width;
}
