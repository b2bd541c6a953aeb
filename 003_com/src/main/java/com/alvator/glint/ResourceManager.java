/*
 * Assigns small integer ids to fonts, colors, images, pens and strings, and writes each distinct
 * resource's encoding to the stream the first time it is defined. Each kind keeps a map from a
 * derived string key to its id, so a repeat definition returns the existing id without writing
 * again. Each kind also keeps a list whose index is the id, and the get methods read that list.
 * Definitions must come in dependency order: a derived font's base must already be defined, and a
 * pen defines its color first.
 */
package com.alvator.glint;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * Manages resources (colors, fonts, pens, etc) for generating Glint elements,
 * as well as retrieving the Glint encodings of Font, Color, etc.
 */
public class ResourceManager implements IResourceManager, GraphicsCodes {
	/**
	 * Stream receiving the Glint encoding of each newly defined resource.
	 */
	private DataOutputStream m_Out;
	
	protected ResourceManager() {
		initConstants();
	}
	
	/**
	 * Initializes underlying stream as a DataOutputStream. When a Font, Color, etc. is 
	 * first used, its Glint encoding is written to the stream.
	 * @param os underlying stream
	 */
	public ResourceManager(OutputStream os) {
		if (os instanceof DataOutputStream) {
			m_Out = (DataOutputStream) os;
		} else {
			m_Out = new DataOutputStream(os);  
		}
	
		initConstants();
	}
	
	private void initConstants() {
		// Index 0 of the pen and color tables is reserved for the NONE values without writing
		// anything, so NONE needs no record in the stream and the first color actually defined
		// gets ColorId 1.
		m_PenMap.put(getKey(Pen.NONE), new IGlint.PenId(0));
		m_PenList.add(Pen.NONE);

		m_ColorMap.put(getKey(Color.NONE), new IGlint.ColorId(0));
		m_ColorList.add(Color.NONE);		
	}
	
	/**
	 * Defines a Font within this document.
	 * @param font Font object
	 * @return FontId ids for this font
	 * @throws GlintException error writing to stream
	 */
	@Override
	public IGlint.FontId defineFont(Font font) {
		// Fonts are matched by name, size and style alone, so two fonts agreeing on those three
		// share one id whatever their type.
		String key = getKey(font);
		IGlint.FontId value = m_FontMap.get(key);
		
		if (value == null) {
			try {
				int type = font.getType();
				
				if (type == Font.TYPE_AWT) {
					m_Out.write(128);
					m_Out.writeUTF(font.getName());
					m_Out.writeInt(font.getStyle());
					m_Out.writeInt(font.getSize());
				} else if (type == Font.TYPE_EMBEDDED) {
					Font.ByteFont ttf = (Font.ByteFont) font;
					ConstBytes bytes = ttf.getBytes();

					m_Out.write(129);	
					m_Out.writeUTF(font.getName());
					m_Out.writeInt(font.getStyle());
					m_Out.writeInt(font.getSize());
					m_Out.writeInt(bytes.length());				
					bytes.write(m_Out);
				} else if (type == Font.TYPE_DERIVED) {
					m_Out.write(130);		
					
					Font base = ((Font.DerivedFont) font).getBase();
					String baseKey = getKey(base);
					// The base is found only by its key, so it must have gone through defineFont
					// earlier; its 16-bit id is written in place of the base font's data.
					IGlint.FontId baseValue = m_FontMap.get(baseKey);
					if (baseValue == null) {
						throw new GlintException("Undefined base font used for derivation");
					}
					
					m_Out.writeShort(baseValue.id);	// write FontId
					m_Out.writeInt(font.getStyle());
					m_Out.writeInt(font.getSize());
				}
			} catch (IOException ex) {
				throw new GlintException("defineFont", ex);
			}

			// The id is taken before adding to the list so it equals the new element's index; with
			// three fonts defined, the next gets FontId 3 and getFont(3) returns it.
			value = new IGlint.FontId(m_FontList.size());
			m_FontMap.put(key, value);
			m_FontList.add(font);
		}
		
		return value;
	}

	/**
	 * Defines a Color within this document.
	 * @param color Color object
	 * @return ColorId id for this color
	 * @throws GlintException error writing to stream
	 */
	@Override
	public IGlint.ColorId defineColor(Color color) {
		String key = getKey(color);
		IGlint.ColorId value = m_ColorMap.get(key);
		
		if (value == null) {
			try {
				m_Out.write(132);		
				m_Out.writeInt(color.getRGB());
			} catch (IOException ex) {
				throw new GlintException("defineColor", ex);
			}

			value = new IGlint.ColorId(m_ColorList.size());
			m_ColorMap.put(key, value);
			m_ColorList.add(color);
		}
		
		return value;
	}

	@Override
	public IGlint.ImageId defineImage(Image im) {
		String key = getKey(im);
		IGlint.ImageId value = m_ImageMap.get(key);
		
		if (value == null) {
			try {
				int type = im.getDataType();
				// ARGB images are written as width, height, a pixel count and one int per pixel;
				// for a 2 by 3 image that is 6 ints after the count.
				if (type == Image.TYPE_ARGB) {
					int width = im.getWidth();
					int height = im.getHeight();
					
					m_Out.write(133);
					m_Out.writeInt(width);
					m_Out.writeInt(height);
				
					int[] rgb = (int[]) im.getData();
				
					m_Out.writeInt(rgb.length);
					for (int i = 0; i < rgb.length; i++) {
						m_Out.writeInt(rgb[i]);
					}
				} else {
					// Any other type is written as its encoded bytes with a length prefix, which
					// relies on getData returning a byte array for these types.
					m_Out.write(134);
					byte[] data = (byte[]) im.getData();
					m_Out.writeInt(data.length);
					m_Out.write(data);
				}
			} catch (IOException ex) {
				throw new GlintException("defineImage", ex);
			}

			value = new IGlint.ImageId(m_ImageList.size());
			// Images are keyed by getId; an image whose id is null is written and listed again on
			// every definition and gets a fresh id each time.
			if (key != null) {
				m_ImageMap.put(key, value);
			}
			m_ImageList.add(im);
		}
		
		return value;
	}
	/**
	 * Defines a Pen within this document.
	 * @param pen Pen object
	 * @return PenId id for this pen
	 * @throws GlintException error writing to stream
	 */
	@Override
	public IGlint.PenId definePen(Pen pen) {
		String key = getKey(pen);
		IGlint.PenId value = m_PenMap.get(key);
	
		if (value == null) {
			try {
				// The color is defined first so its record precedes the pen record that refers to
				// it by id; a pen using an already defined color adds no color record.
				IGlint.ColorId cid = defineColor(pen.getColor());

				m_Out.write(135);		
				m_Out.writeShort(cid.id);
				m_Out.writeShort(pen.getWidth());
				m_Out.write(pen.getStyle());
			} catch (IOException ex) {
				throw new GlintException("definePen", ex);
			}

			value = new IGlint.PenId(m_PenList.size());
			m_PenMap.put(key, value);
			m_PenList.add(pen);
		}
		
		return value;
	}

	@Override
	public Font getFont(IGlint.FontId id) {
		return m_FontList.get(id.id);
	}

	@Override
	public Color getColor(IGlint.ColorId id) {
		return m_ColorList.get(id.id);
	}

	@Override
	public Image getImage(IGlint.ImageId id) {
		return m_ImageList.get(id.id);
	}

	@Override
	public Pen getPen(IGlint.PenId id) {
		return m_PenList.get(id.id);
	}

	@Override
	public int getFontCount() {
		return m_FontList.size();
	}

	@Override
	public int getColorCount() {
		return m_ColorList.size();
	}

	@Override
	public int getImageCount() {
		return m_ImageList.size();
	}

	@Override
	public int getPenCount() {
		return m_PenList.size();
	}
	
	@Override
	public IGlint.StringId defineString() {
		// Reserves a slot holding an empty string and writes only a tag byte; the content comes
		// later through setString with the returned id.
		IGlint.StringId ret = new IGlint.StringId(m_StringList.size());
		m_StringList.add("");
		
		try {
			m_Out.write(136);
		} catch (IOException ex) {
			throw new GlintException("setString", ex);
		}
		
		return ret;
	}
	
	@Override
	public void setString(IGlint.StringId id, String s) {
		// The id must come from defineString, since List.set throws for an index never reserved;
		// each call writes a new record even if the text is unchanged.
		m_StringList.set(id.id, s); 

		try {
			m_Out.write(137);
			m_Out.writeShort(id.id);
			// writeUTF throws for text over 65535 encoded bytes, which surfaces as a
			// GlintException after the list already holds the new value.
			m_Out.writeUTF(s);
		} catch (IOException ex) {
			throw new GlintException("setString", ex);
		}
	}
	
	@Override
	public String getString(IGlint.StringId id) {
		return m_StringList.get(id.id);
	}

	@Override
	public int getStringCount() {
		return m_StringList.size();
	}
	
	private String getKey(Font f) {
		StringBuffer sb = new StringBuffer();
		
		sb.append(f.getName());
		sb.append('|');
		sb.append(f.getSize());
		sb.append('|');
		sb.append(f.getStyle());
		
		return sb.toString();
	}
	
	private String getKey(Color c) {
		if (c == Color.NONE)
			return "None";
		return Integer.toString(c.getRGB());
	}

	private String getKey(Image im) {
		return im.getId();
	}

	private String getKey(Pen p) {
		StringBuffer sb = new StringBuffer();
	
		sb.append(p.getColor().getRGB());
		sb.append('|');
		sb.append(p.getWidth());
		sb.append('|');
		sb.append(p.getStyle());
		
		return sb.toString();
	}

	private final Map<String, IGlint.FontId> m_FontMap = new HashMap<String, IGlint.FontId>();
	private final Map<String, IGlint.ColorId> m_ColorMap = new HashMap<String, IGlint.ColorId>();
	private final Map<String, IGlint.ImageId> m_ImageMap = new HashMap<String, IGlint.ImageId>();
	private final Map<String, IGlint.PenId> m_PenMap = new HashMap<String, IGlint.PenId>();
	private final List<Font> m_FontList = new ArrayList<Font>();
	private final List<Color> m_ColorList = new ArrayList<Color>();
	private final List<Image> m_ImageList = new ArrayList<Image>();
	private final List<Pen> m_PenList = new ArrayList<Pen>();
	private final List<String> m_StringList = new ArrayList<String>();
}
