/*
 * Adapts the Image I/O reader API to EyeReader, exposing each page of the input stream as one
 * image. read renders that page into an ARGB BufferedImage through a GlintGraphics2D wrapper.
 * setInput stores the stream and drops any existing reader. The next query that checks an index or
 * counts images then builds a new EyeReader from that stream. Both metadata getters return null.
 */
package com.alvator.glint.imageio;

import com.alvator.glint.EyeReader;
import com.alvator.glint.g2d.GlintGraphics2D;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public class GlintImageReader extends ImageReader
{
	public GlintImageReader(ImageReaderSpi originatingProvider)
	{
		super(originatingProvider);
	}
	public void setInput(Object input,boolean seekForwardOnly,boolean ignoreMetadata)
	{
		super.setInput(input,seekForwardOnly,ignoreMetadata);
		// Dropping the old reader forces buildReader to parse the new stream on the next query.
		m_Reader=null;
		if (input==null)
		{
			m_InputStream=null;
			return;
		}
		// Any non-null input other than an ImageInputStream is rejected with
		// IllegalArgumentException.
		if (input instanceof ImageInputStream)
			m_InputStream=(ImageInputStream)input;
		else
			throw new IllegalArgumentException("Only ImageInputStreams are accepted.");
	}
	public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IOException
	{
		checkImageIndex(imageIndex);
		// Every valid index reports the single ARGB type, which matches the image built in read.
		ImageTypeSpecifier spec=ImageTypeSpecifier.createFromBufferedImageType(BufferedImage.TYPE_INT_ARGB);
		List<ImageTypeSpecifier> imageSpecifiers=new ArrayList<ImageTypeSpecifier>();
		imageSpecifiers.add(spec);
		return imageSpecifiers.iterator();
	}	
	public int getNumImages(boolean allowSearch) throws IOException
	{
		buildReader();
		return m_Reader.getPageCount();
	}
	public IIOMetadata getStreamMetadata() throws IOException
	{
		return null;
	}
	public IIOMetadata getImageMetadata(int imageIndex) throws IOException
	{
		return null;
	}
	public int getHeight(int imageIndex) throws IOException
	{
		checkImageIndex(imageIndex);
		// The index is only checked, so every page reports the reader's size. Dividing by 20 gives
		// pixels: a height of 2010 gives 100, because integer division drops the remainder.
		return m_Reader.getHeight()/20;
	}
	public int getWidth(int imageIndex) throws IOException
	{
		checkImageIndex(imageIndex);
		return m_Reader.getWidth()/20;	
	}
	public BufferedImage read(int imageIndex,ImageReadParam param) throws IOException
	{
		checkImageIndex(imageIndex);
		BufferedImage im=new BufferedImage(m_Reader.getWidth()/20,m_Reader.getHeight()/20,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2=(Graphics2D)im.getGraphics();
		GlintGraphics2D glint=new GlintGraphics2D(g2);
		// Resources are loaded into the wrapper before the page is drawn. Pages are requested
		// one-based, so image 0 is page 1.
		m_Reader.getResources(glint);
		m_Reader.getPage(imageIndex+1,glint);
		g2.dispose();
		return im;
	}
	private void checkImageIndex(int imageIndex) throws IOException
	{
		buildReader();
		// Valid indexes run from 0 to pageCount-1, so an empty document accepts none.
		if (imageIndex<0 || imageIndex>=m_Reader.getPageCount())
			throw new IOException("Image index error. No such image " + imageIndex);
	}
	private void buildReader() throws IOException
	{
		// The reader is built once, on first use, from the current stream, and is then reused for
		// every later query until the input changes.
		if (m_Reader==null)
			m_Reader=new EyeReader(m_InputStream);	
	}
	private ImageInputStream m_InputStream;
	private EyeReader m_Reader;
}
