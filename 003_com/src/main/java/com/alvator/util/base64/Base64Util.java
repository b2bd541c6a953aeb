/*
 * Converts images to and from Base64 text: imageToBase64 writes the image as PNG bytes and encodes
 * them, while base64ToImage decodes the text and lets ImageIO read the bytes.
 */
package com.alvator.util.base64;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Base64Util
{
	static public String imageToBase64(BufferedImage im) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(im, "png", b);
		return Base64Encoder.encode(b.toByteArray());
	}

	static public BufferedImage base64ToImage(String base64) throws IOException
	{
		byte[] buff = Base64Decoder.decode(base64);
		ByteArrayInputStream b = new ByteArrayInputStream(buff);
		// ImageIO.read returns null when no installed reader recognises the bytes, and that null
		// is passed back to the caller.
		BufferedImage img = ImageIO.read(b);
		return img;
	}
}
