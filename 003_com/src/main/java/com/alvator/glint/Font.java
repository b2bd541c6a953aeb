/*
 * Wraps a java.awt.Font together with a name, a style bit set and a size kept in twentieths of a
 * point, so a size of 240 becomes a 12.0 point AWT font. The static newInstance methods pick one
 * of three subclasses: fonts built from a family name and cached by name, style and size; fonts
 * loaded from TrueType bytes, which keep those bytes; and fonts derived from another Font with a
 * new style and size. Bold and italic bits become AWT weight and posture, while the underline and
 * strikethrough bits are only reported by the is methods.
 */
package com.alvator.glint;

import java.awt.FontFormatException;
import java.awt.font.TextAttribute;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Map;

public abstract class Font {

	/**
	 * The values that getType returns for AWTFont, ByteFont and DerivedFont in turn.
	 */
	public static final int
		TYPE_AWT = 1,
		TYPE_EMBEDDED = 2,
		TYPE_DERIVED = 3;

	/** Plain font style */
	public static final int STYLE_PLAIN = 0;
	/** Font style for bold fonts */
	public static final int STYLE_BOLD = 1;
	/** Font style for italic fonts */
	public static final int STYLE_ITALIC = 2;
	/** Font style for underlined fonts */
	public static final int STYLE_UNDERLINED = 4;
	/** Font style for strikethrough fonts */
	public static final int STYLE_STRIKETHROUGH = 8;

	public static Font newInstance(java.awt.Font font) {
		return new AWTFont(font);
	}

	/**
	 * @param name The java name of the font to use.
	 * @param style The java AWT style of the font.
	 * @param size The size of the font -- note this is in 20ths of a point.
	 * @return A font instance.
	 */
	public static Font newInstance(String name, int style, int size) {
		return AWTFont.getInstance(name, style, size);
	}

	/**
	 * Used to get a font from an external URL.
	 */
	public static Font newInstance(URL url, int style, int size) throws MalformedURLException, IOException {
		// The whole stream is read in 4096-byte blocks and closed even when reading fails; the URL
		// text becomes the font name.
		byte[] buff = new byte[4096];
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		InputStream is = url.openStream();
		try {
			while (true) {
				int len = is.read(buff);
				if (len < 0) break;
				os.write(buff, 0, len);
			}
		} finally {
			is.close();
		}
		return newInstance(url.toString(), os.toByteArray(), style, size);
	}

	public static Font newInstance(String name, byte[] bytes, int style, int size) throws IOException {
		try {
			return new ByteFont(name, bytes, style, size);
		} catch (FontFormatException ex) {
			// A malformed font surfaces as an IOException whose message carries the format
			// exception's text.
			throw new IOException("FontFormatException: " + ex);
		}
	}

	public static Font newInstance(Font base, int style, int size) {
		return new DerivedFont(base, style, size);
	}

	public abstract int getType();
	public String getName() { return m_Name; }
	public int getStyle() { return m_Style; }
	/**
	 * These two bits are tested only here; none of the constructors passes them to AWT.
	 */
	public boolean isUnderlined() { return ((m_Style & STYLE_UNDERLINED) != 0); }
	public boolean isStrikethrough() { return ((m_Style & STYLE_STRIKETHROUGH) != 0); }
	public boolean isBold() { return ((m_Style & STYLE_BOLD) != 0); }
	public boolean isItalic() { return ((m_Style & STYLE_ITALIC) != 0); }
	public int getSize() { return m_Size; }
	public java.awt.Font getAWTFont() { return m_Font; }

	protected java.awt.Font m_Font;
	protected String m_Name;
	protected int m_Style;
	/**
	 * Size in twentieths of a point, divided by 20 when the AWT font is built.
	 */
	protected int m_Size;

	protected static final Map<String, AWTFont> AWT_CACHE =
		new HashMap<String, AWTFont> ();

	public static class AWTFont extends Font {

	 	/**
	 	 * A key such as Serif-1-240 returns the same instance on every call, so callers with equal
	 	 * arguments share one object, and the map never drops entries.
	 	 */
	 	public static AWTFont getInstance(String name, int style, int size) {
			StringBuilder key = new StringBuilder();
			key.append(name);
			key.append('-');
			key.append(style);
			key.append('-');
			key.append(size);
			String k = key.toString();
			AWTFont ret = AWT_CACHE.get(k);
			if (ret == null) {
				ret = new AWTFont(name, style, size);
				AWT_CACHE.put(k, ret);
			}
			return ret;
		}

		private AWTFont(String name, int style, int size) {
			m_Name = name;
			m_Style = style;
			m_Size = size;

			Map<AttributedCharacterIterator.Attribute, Object> map = new HashMap<AttributedCharacterIterator.Attribute, Object>();
			map.put(TextAttribute.FAMILY, m_Name);
			// Float division keeps fractions, so a size of 250 gives 12.5 points.
			map.put(TextAttribute.SIZE, Float.valueOf(((float) m_Size / 20)));
			map.put(TextAttribute.WEIGHT, ((style & STYLE_BOLD) != 0 ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR));
			map.put(TextAttribute.POSTURE, ((style & STYLE_ITALIC) != 0 ? TextAttribute.POSTURE_OBLIQUE
					: TextAttribute.POSTURE_REGULAR));
			m_Font = new java.awt.Font(map);
		}

		public AWTFont(java.awt.Font font) {
			m_Name = font.getName();
			int style = font.getStyle();
			if ((style & java.awt.Font.BOLD) != 0) {
				m_Style |= STYLE_BOLD;
			}
			if ((style & java.awt.Font.ITALIC) != 0) {
				m_Style |= STYLE_ITALIC;
			}
			// Only the bold and italic AWT style bits are carried over, and the integer point size
			// is scaled up, so 12 becomes 240.
			m_Size = font.getSize() * 20;
			m_Font = font;
		}

		@Override
		public int getType() { 
			return TYPE_AWT;
		}
	}

	public static class ByteFont extends Font {

		public ByteFont(String name, byte[] bytes, int style, int size) throws FontFormatException, IOException {
			m_Name = name;
			// The bytes are kept for getBytes; m_Font below is loaded from them and derived with the attributes.
			m_Bytes = new ConstBytes(bytes);
			m_Style = style;
			m_Size = size;

			java.awt.Font base = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new ByteArrayInputStream(bytes));
			Map<AttributedCharacterIterator.Attribute, Object> map = new HashMap<AttributedCharacterIterator.Attribute, Object>();
			// The family comes from the loaded font, not from the name argument, which is only
			// stored.
			map.put(TextAttribute.FAMILY, base.getFamily());
			map.put(TextAttribute.SIZE, Float.valueOf(((float) m_Size / 20)));
			map.put(TextAttribute.WEIGHT, ((style & STYLE_BOLD) != 0 ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR));
			map.put(TextAttribute.POSTURE, ((style & STYLE_ITALIC) != 0 ? TextAttribute.POSTURE_OBLIQUE
					: TextAttribute.POSTURE_REGULAR));

			m_Font = base.deriveFont(map);
		}

		@Override
		public int getType() {
			return TYPE_EMBEDDED;
		}

		public ConstBytes getBytes() { return m_Bytes; }
		
		private final ConstBytes m_Bytes;

	}

	public static class DerivedFont extends Font {

		public DerivedFont(Font base, int style, int size) {
			// The AWT font is built afresh from the base font's name rather than from the base's
			// AWT font; the base itself is kept only for getBase.
			m_Base = base;
			m_Name = base.getName();
			m_Style = style;
			m_Size = size;

			Map<AttributedCharacterIterator.Attribute, Object> map = new HashMap<AttributedCharacterIterator.Attribute, Object>();
			map.put(TextAttribute.FAMILY, m_Name);
			map.put(TextAttribute.SIZE, Float.valueOf(((float) m_Size / 20)));
			map.put(TextAttribute.WEIGHT, ((style & STYLE_BOLD) != 0 ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR));
			map.put(TextAttribute.POSTURE, ((style & STYLE_ITALIC) != 0 ? TextAttribute.POSTURE_OBLIQUE
					: TextAttribute.POSTURE_REGULAR));

			m_Font = new java.awt.Font(map);
		}

		@Override
		public int getType() {
			return TYPE_DERIVED;
		}

		public Font getBase() { return m_Base; }

		private final Font m_Base;
	}
}
