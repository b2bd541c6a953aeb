/*
 * Describes the glint format to Image I/O. It advertises the name and suffix "glint" and its MIME
 * type, supplies GlintImageReader instances, and claims an input only when the stream starts with
 * the expected marker bytes. register() adds an instance to the default registry so that ImageIO
 * lookups can find the reader. No writer SPI and no stream or image metadata formats are declared.
 */
package com.alvator.glint.imageio;

import com.alvator.glint.EyeConstants;
import com.alvator.glint.GraphicsCodes;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public class GlintImageReaderSpi extends ImageReaderSpi
{
	private static final String VENDOR_NAME="Sample Vendor Ltd";
	private static final String VERSION="1.00";
	private static final String READER_CLASSNAME="com.alvator.glint.imageio.GlintImageReader";
	public static void register()
	{
		IIORegistry.getDefaultInstance().registerServiceProvider(new GlintImageReaderSpi());
	}
	public GlintImageReaderSpi()
	{
		super(VENDOR_NAME,VERSION,FORMAT_NAMES,SUFFIXES,MIME_TYPES,READER_CLASSNAME,STANDARD_INPUT_TYPE,WRITER_SPI_CLASSNAMES,SUPPORTS_STANDARD_STREAM_METADATA_FORMAT,NATIVE_STREAM_METADATA_FORMAT_NAME,NATIVE_STREAM_METADATA_FORMAT_CLASSNAME,EXTRA_STREAM_METADATA_FORMAT_NAMES,EXTRA_STREAM_METADATA_FORMAT_CLASSNAMES,SUPPORTS_STANDARD_IMAGE_METADATA_FORMAT,NATIVE_IMAGE_METADATA_FORMAT_NAME,NATIVE_IMAGE_METADATA_FORMAT_CLASSNAME,EXTRA_IMAGE_METADATA_FORMAT_NAMES,EXTRA_IMAGE_METADATA_FORMAT_CLASSNAMES);
	}
	public boolean canDecodeInput(Object source) throws IOException
	{
		if (!(source instanceof ImageInputStream))
			return false;
		ImageInputStream inputStream=(ImageInputStream)source;
		try
		{
			// Marking here and resetting in finally restores the stream position whether the probe
			// matches, fails or throws, so a reader created afterwards starts from the same place.
			inputStream.mark();
			// The number of bytes probed is the length of GraphicsCodes.MARKER. Each byte read is
			// then compared with EyeConstants.MARKER at the same position.
			byte[] bytes=new byte[GraphicsCodes.MARKER.length()];
			int b=inputStream.read(bytes);
			// A short read, including end of stream where read returns -1, means the input is not
			// claimed.
			if (b<bytes.length) return false;
			if (!matchEye(bytes)) return false;
			return true;
		}
		finally
		{
			inputStream.reset();	
		}
	}
	private boolean matchEye(byte[] bytes)
	{
		for (int i=0;i<bytes.length;i++)
		{
			// A single mismatching byte is enough to reject the input.
			if (bytes[i]!=EyeConstants.MARKER.get(i))
				return false;
		}
		return true;
	}
	public ImageReader createReaderInstance(Object extension) throws IOException
	{
		// The extension argument is ignored, and each call returns a new reader tied to this
		// provider.
		return new GlintImageReader(this);
	}
	public String getDescription(Locale locale)
	{
		return "Glint";
	}
	private static final String[] FORMAT_NAMES={"glint"};
	private static final String[] SUFFIXES={"glint"};
	private static final String[] MIME_TYPES={"application/x-glint"};
	private static final String[] WRITER_SPI_CLASSNAMES=null;
	private static final boolean SUPPORTS_STANDARD_STREAM_METADATA_FORMAT=false;
	private static final String NATIVE_STREAM_METADATA_FORMAT_NAME=null;
	private static final String NATIVE_STREAM_METADATA_FORMAT_CLASSNAME=null;
	private static final String[] EXTRA_STREAM_METADATA_FORMAT_NAMES=null;
	private static final String[] EXTRA_STREAM_METADATA_FORMAT_CLASSNAMES=null;
	private static final boolean SUPPORTS_STANDARD_IMAGE_METADATA_FORMAT=false;
	private static final String NATIVE_IMAGE_METADATA_FORMAT_NAME=null;
	private static final String NATIVE_IMAGE_METADATA_FORMAT_CLASSNAME=null;
	private static final String[] EXTRA_IMAGE_METADATA_FORMAT_NAMES=null;
	private static final String[] EXTRA_IMAGE_METADATA_FORMAT_CLASSNAMES=null;
}
