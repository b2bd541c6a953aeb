package com.alvator.glint;

import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Utility class for managing a platform-independent image.
 */
public abstract class Image {
	/**
	 * Returned by getDataType to tell callers which getData layout to expect: an int[] for
	 * TYPE_ARGB, a byte[] for the rest.
	 */
	public static final int TYPE_ARGB = 1;
	public static final int TYPE_BYTES = 2;
	public static final int TYPE_JPEG = 3;
	public static final int TYPE_GIF = 4;
	public static final int TYPE_PNG = 5;
	
	private static final byte[] SIG_JPEG = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF };
	private static final byte[] SIG_GIF = { 0x47, 0x49, 0x46 };
	private static final byte[] SIG_PNG = { (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A };
		
	/** 
	 * Create a new Image from an URL.
	 * @param url URL for image
	 * @return new Image
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public static Image getInstance(URL url) throws MalformedURLException, IOException {
		// The whole resource is buffered in memory, 4096 bytes at a time. The stream is closed
		// even when a read throws.
		byte[] buff = new byte[4096];
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		InputStream is = url.openStream();
		
		try {
			for (;;) {
				int len = is.read(buff);
				if (len < 0)
					break;
				os.write(buff, 0, len);
			}
		} finally {
			is.close();
		}
		
		// The URL text becomes the id, so loading the same URL twice gives two images with equal
		// ids.
		return new ByteImage(os.toByteArray(), url.toString());
	}
	
	/** 
	 * Create a new Image from an byte array containing encoded image data (JPG, GIF, PNG, etc)
	 * @param bytes byte array
	 * @param id unique Id
	 * @return new Image
	 */
	public static Image getInstance(byte[] bytes, String id) {
		return new ByteImage(bytes, id);
	}

	/** 
	 * Create a new image from an byte array containing encoded image data (JPG, GIF, PNG, etc). 
	 * Provide the already instantiated awt image.
	 * @param bytes byte array
	 * @param id unique Id
	 * @param img instantiated java.awt.Image object
	 * @return new Image
	 */
	public static Image getInstance(byte[] bytes, String id, java.awt.Image img) {
		return new ByteImage(bytes, id, img);
	}

	/**
	 * Obtain an Image object from a preexisting java.awt Image object.
	 * @param id unique Id
	 * @param im java.awt Image
	 * @return new Image
	 */
	public static Image getInstance(java.awt.Image im, String id) {
		// A BufferedImage gets its own wrapper so pixels can be read with getRGB instead of a
		// PixelGrabber.
		if (im instanceof java.awt.image.BufferedImage)
			return new BufferedImage((java.awt.image.BufferedImage) im, id);
		return new AWTImage(im, id);
	}
	
	/**
	 * Returns width of the image, in pixels.
	 * @return width in pixels
	 */
	public abstract int getWidth();
	
	/**
	 * Returns height of image, in pixels.
	 * @return height in pixels.
	 */
	public abstract int getHeight();
	/**
	 * Returns a unique Id for this image.
	 * @return unique string
	 */
	public abstract String getId();

	/**
	 * Returns the data type of the image 
	 * @return one of: Image.TYPE_ARGB, Image.TYPE_BYTES, Image.TYPE_JPEG, 
	 * 				   Image.TYPE_GIF or Image.TYPE_PNG
	 */
	public abstract int getDataType();

	/**
	 * Returns the image as data.
	 * @return image as data. Type of data depends on dataType.
	 * 		TYPE_ARGB returns an int[]
	 * 		TYPE_BYTES, TYPE_JPEG, TYPE_GIF, TYPE_PNG return byte[]
	 */
	public abstract Object getData();
	
	/**
	 * Obtain the image as a java.awt Image object.
	 */
	public abstract java.awt.Image asAWTImage();
	
	/**
	 * Concrete implementation for byte array based image.
	 */
	private static class ByteImage extends Image {
		private final byte[] m_Bytes;
		private final String m_Id;
		/**
		 * Null means the bytes are not decoded yet. Width and height stay 0 until a decode
		 * succeeds.
		 */
		private java.awt.Image m_Image;
		private int m_Width;
		private int m_Height;
		
		public ByteImage(byte[] bytes, String id) {
			m_Bytes = bytes;
			m_Id = id;
		}
		public ByteImage(byte[] bytes, String id, java.awt.Image img) {
			m_Bytes = bytes;
			m_Id = id;
			m_Image = img;
			// The given AWT image skips decoding, so img must not be null. Its size is read here,
			// and AWT reports -1 if the size is not yet known.
			m_Width = m_Image.getWidth(null);
			m_Height = m_Image.getHeight(null);
		}
		
		/**
		 * When decoding fails, the error is logged and m_Image stays null. Every later size or
		 * asAWTImage call then tries again, and asAWTImage returns null.
		 */
		private void load() {
			try {
				m_Image = ImageIO.read(new ByteArrayInputStream(m_Bytes));
				if (m_Image == null) {
					throw new IOException("Java ImageIO can't determine or process this image format");
				}
				m_Width = m_Image.getWidth(null);
				m_Height = m_Image.getHeight(null);
			} catch (IOException ex) {
				m_Log.error("Error loading image: " + ex, ex);
			}
		}
	
		@Override
		public int getWidth() {
			if (m_Image == null)
				load();
			return m_Width;
		}
		
		@Override
		public int getHeight() {
			if (m_Image == null)
				load();
			return m_Height;
		}

		@Override
		public String getId() {
			return m_Id;
		}

		@Override
		public int getDataType() {
			// Only the leading bytes are compared, in the order JPEG, GIF, PNG. Data matching none
			// of them is reported as TYPE_BYTES.
			if (startsWith(m_Bytes, SIG_JPEG))
				return TYPE_JPEG;
			if (startsWith(m_Bytes, SIG_GIF))
				return TYPE_GIF;
			if (startsWith(m_Bytes, SIG_PNG))
				return TYPE_PNG;
			return TYPE_BYTES;
		}

		private boolean startsWith(byte[] bytes, byte[] sig) {
			// Data shorter than the signature never matches, which also keeps the loop inside the
			// array.
			if (bytes.length < sig.length) {
				return false;
			}
			for (int i = 0; i < sig.length; i++) {
				if (bytes[i] != sig[i]) {
					return false;
				}
			}
			return true;
		}

		@Override
		public Object getData() {
			// The array itself is returned, not a copy.
			return m_Bytes;
		}
		
		@Override
		public java.awt.Image asAWTImage() {
			if (m_Image == null)
				load();
			return m_Image;
		}
	}
	
	/**
	 * Concrete implementation for image based on java.awt.BufferedImage.
	 */
	private static class BufferedImage extends Image {
		private final java.awt.image.BufferedImage m_Image;
		private final String m_Id;
		private final int m_Width, m_Height;
		
		public BufferedImage(java.awt.image.BufferedImage im, String id) {
			m_Image = im;
			m_Id = id;
			m_Width = m_Image.getWidth();
			m_Height = m_Image.getHeight();
		}
		
		@Override
		public int getWidth() {	return m_Width; }
		
		@Override
		public int getHeight() { return m_Height; }
		
		@Override
		public String getId() { return m_Id; }

		@Override
		public int getDataType() {
			return TYPE_ARGB;
		}

		@Override
		public Object getData() {
			int width = m_Image.getWidth();
			int height = m_Image.getHeight();
			
			// One ARGB int per pixel in row-major order, rebuilt on every call. For a 10x4 image
			// this is 40 ints, and pixel (x, y) is at y*10+x.
			return m_Image.getRGB(0, 0, width, height, null, 0, width);
		}

		@Override
		public java.awt.Image asAWTImage() {
			return m_Image;
		}
	}

	/**
	 * Concrete implementation for image based on java.awt.Image.
	 */
	private static class AWTImage extends Image {
		private final java.awt.Image m_Image;
		private final String m_Id;
		private final int m_Width, m_Height;
		
		public AWTImage(java.awt.Image im, String id) {
			if (im == null)
				throw new IllegalArgumentException("Image is null");
			
			m_Image = im;
			m_Id = id;
			// The size is captured once. An image still loading may report -1 here, and that value
			// is kept.
			m_Width = m_Image.getWidth(null);
			m_Height = m_Image.getHeight(null);
		}
		
		@Override
		public int getWidth() {	return m_Width; }
		
		@Override
		public int getHeight() { return m_Height; }
		
		@Override
		public String getId() { return m_Id; }

		@Override
		public int getDataType() {
			return TYPE_ARGB;
		}

		@Override
		public Object getData() {
			// For 10x4 this allocates 40 ints with a row stride of m_Width.
			int[] rgb = new int[m_Width * m_Height];
			PixelGrabber pg = new PixelGrabber(m_Image, 0, 0, m_Width, m_Height, rgb, 0, m_Width);
			
			try {
				// false means the grab was aborted or failed, and the caller gets null.
				if (!pg.grabPixels()) {
					return null;
				} 
				
				return rgb;
			} catch (InterruptedException ex) {
				m_Log.warn("PixelGrabber interrupted");
				// The interrupt flag is restored so callers can still see it, and null is
				// returned.
				Thread.currentThread().interrupt();
			}
			
			return null;
		}

		@Override
		public java.awt.Image asAWTImage() {
			return m_Image;
		}
	}

	private static final Logger m_Log = Logger.getLogger(Image.class);
}
