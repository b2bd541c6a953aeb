/*
 * Provides a fixed set of named texture fills and resolves a fill or colour by name. Each fill is
 * loaded during class initialisation from an image under resources/fill/, found through the
 * context class loader, and wrapped in a TexturePaint. Each constructor call registers the
 * instance in a lowercase-keyed map used by lookup and in a list returned by getPaints. A fill
 * whose image cannot load is logged and falls back to plain white.
 */
package com.alvator.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public final class StandardPaint implements Paint {
	private static Logger m_Log = Logger.getLogger(StandardPaint.class);

	/**
	 * A 16x16 opaque white image, used as the icon of any fill whose image fails to load; it is
	 * null if it could not be built. It is initialised before the constants below, which their
	 * fallback relies on.
	 */
	public static final BufferedImage EMPTY_IMAGE = buildEmptyImage();

	/**
	 * Falls back to NONE when the name matches neither a fill nor a colour.
	 */
	public static Paint lookup(String name) {
		return lookup(name, NONE);
	}

	public static Paint lookup(String name, Paint notFound) {
		// Matching ignores case, so "DIAG", "diag" and "Diag" all find DIAG. A null name throws
		// NullPointerException here.
		Paint paint = (Paint)m_PaintMap.get(name.toLowerCase(Locale.ENGLISH));

		if (paint != null)
			return paint;

		// Names that are not fills go to StandardColor with a null default, so null here means the
		// name is not a colour either.
		Color c = StandardColor.lookup(name, (Color)null);
		if (c != null)
			return c;

		return notFound;
	}

	private Paint m_Paint;
	private Image m_Image;
	private String m_Name;

	private StandardPaint(String name, String paintName) {
		m_Name = name;
		try {
			m_Paint = buildTexturedPaint(paintName);	
			// The cast holds because buildTexturedPaint returns a TexturePaint, and its image also
			// serves as the icon.
			m_Image = ((TexturePaint)m_Paint).getImage();

		} catch (IOException ex) {
			m_Log.error("Unable to load Paint: " + paintName + ": " + ex);

			m_Paint = Color.WHITE;
			m_Image = EMPTY_IMAGE;
		}

		// Registration happens on both the success and the failure path, so a fill whose image
		// failed can still be found by name.
		m_PaintMap.put(m_Name.toLowerCase(Locale.ENGLISH), this);
		m_List.add(this);
	}

	// Paint implementation

	@Override
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds,
		Rectangle2D userBounds, AffineTransform xform, RenderingHints hints)
	{
		return m_Paint.createContext(cm, deviceBounds, userBounds, xform, hints);
	}

	@Override
	public int getTransparency() {
		return m_Paint.getTransparency();
	}

	public Image getIcon() {
		return m_Image;
	}

	public String getName() {
		return m_Name;
	}

	// Private methods

	private static Paint buildTexturedPaint(String name) throws IOException {
		InputStream is = getInputStream(name);
		
		BufferedImage im;
		try {
			im = ImageIO.read(is);
		} finally {
			// Closed in finally so the stream is released even when decoding throws.
			is.close();
		}
		// ImageIO.read returns null when no installed reader recognises the data; that is turned
		// into an IOException so the constructor's fallback handles it.
		if (im == null)
			throw new IOException("Unreadable image: resources/fill/" + name);
		// The anchor equals the image size, so the texture tiles at native pixel size from the
		// user-space origin.
		TexturePaint p = new TexturePaint(
			im, new Rectangle2D.Float(0, 0, im.getWidth(), im.getHeight()));

		return p;
	}

	private static InputStream getInputStream(String name) throws IOException {
		InputStream is = getContextInputStream(name);
		// A missing resource comes back as null and is reported as an IOException, for the same
		// reason.
		if (is == null)
			throw new IOException("Resource stream not found: resources/fill/" + name);
		return is;	
	}
	
	private static InputStream getContextInputStream(String name) throws IOException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return cl.getResourceAsStream("resources/fill/" + name);	
	}

	// Static methods

	public static Collection<StandardPaint> getPaints() {
		// A read-only view of the live list, in declaration order with NONE first.
		return Collections.unmodifiableCollection(m_List);
	}

	// Static members

	private static Map<String, StandardPaint> m_PaintMap = new TreeMap<String, StandardPaint>();
	private static ArrayList<StandardPaint> m_List = new ArrayList<StandardPaint>();

	/**
	 * The map and list above must already exist here, since every constructor call writes to them;
	 * declaring these constants above them would throw during static initialisation.
	 */
	public static final StandardPaint NONE = new StandardPaint("None", "none.png");
	public static final StandardPaint DIAG = new StandardPaint("Diag", "diag.png");
	public static final StandardPaint DIAG2 = new StandardPaint("Diag2", "diag2.png");
	public static final StandardPaint HORIZ = new StandardPaint("Horiz", "horiz.png");
	public static final StandardPaint HORIZ2 = new StandardPaint("Horiz2", "horiz2.png");
	public static final StandardPaint RDIAG = new StandardPaint("RDiag", "rdiag.png");
	public static final StandardPaint RDIAG2 = new StandardPaint("RDiag2", "rdiag2.png");
	public static final StandardPaint STITCH = new StandardPaint("Stitch", "stitch.png");
	public static final StandardPaint VERT = new StandardPaint("Vert", "vert.png");
	public static final StandardPaint VERT2 = new StandardPaint("Vert2", "vert2.png");
	public static final StandardPaint VWAVE = new StandardPaint("VWave", "vwave.png");
	public static final StandardPaint WAVE = new StandardPaint("Wave", "wave.png");

	private static BufferedImage buildEmptyImage() {
		try {
			BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			Graphics g = im.getGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 16, 16);
			g.dispose();
			return im;

		} catch (Throwable t) {
			// This runs during static initialisation, so any Throwable is caught to keep the class
			// loadable. m_Log is initialised before this field, so logging here works.
			m_Log.warn("Unable to create a default empty image: " + t);
			return null;
		}
	}
}
