/*
 * Returns an image already typed as PNG unchanged, and otherwise re-encodes its AWT form as PNG
 * bytes, keeping the original id and AWT image.
 */
package com.alvator.glint.midp;

import com.alvator.glint.Image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageConvertor
{
	public static Image ensurePNG(Image im) throws IOException
	{
		if (im.getDataType()==Image.TYPE_PNG)
			return im;
		java.awt.Image awtImage=im.asAWTImage();
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		ImageIO.write((BufferedImage)awtImage,"png",baos);
		return Image.getInstance(baos.toByteArray(),im.getId(),awtImage);
	}
}
