/*
 * Assigns small integer IDs to fonts, colors, images, pens and strings, and writes one SAX element
 * for each newly defined font, color, image or pen to the ContentHandler given to the constructor.
 * Each define method builds a string key, looks it up in a map, and on a miss takes the list size
 * as the ID, stores the resource in both the map and the list, then writes a start and end
 * element, with Base64 text between them for embedded fonts and images. The getters index the
 * lists by ID, so map IDs and list positions must stay aligned. Elements appear in the order the
 * define calls happen, so a derived font's base must be defined first. definePen writes its color
 * element before its own pen element.
 */
package com.alvator.glint.xml;

import com.alvator.arch.Base64;
import com.alvator.glint.Color;
import com.alvator.glint.ConstBytes;
import com.alvator.glint.Font;
import com.alvator.glint.GlintException;
import com.alvator.glint.IGlint;
import com.alvator.glint.IResourceManager;
import com.alvator.glint.Image;
import com.alvator.glint.Pen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

//==========================================================================
// M A I N   C L A S S
//==========================================================================

//==========================================================================
/*
 * A ResourceManager that assigns IDs to resources and outputs xml for them.
 */
public class ResourceManagerXML implements IResourceManager {
//--------------------------------------------------------------------------
// C O N S T R U C T O R S
//--------------------------------------------------------------------------

public ResourceManagerXML(ContentHandler handler) {
//--------------------------------------------------------------------------

	m_Handler = handler;
	// Reserves ID 0 in the pen and color tables for the NONE constants, so the first pen or color
	// defined by a caller gets ID 1, while the first font and image get ID 0.
	initConstants();
}

//--------------------------------------------------------------------------
// P U B L I C   M E M B E R S
//--------------------------------------------------------------------------

//--------------------------------------------------------------------------
/*
 * Define a font resource, which can be referenced later by ID.
 */
public IGlint.FontId defineFont(Font font) {
//--------------------------------------------------------------------------

	String key = getKey(font);
	// A repeated key returns the existing ID and writes nothing. The key ignores the font type, so
	// two fonts of different types with the same name, size and style share one ID and one
	// element.
	IGlint.FontId id = m_FontMap.get(key);
	if (id == null) {
		int type = font.getType();
		// IDs are taken from the list size before the add, so they run 0, 1, 2 and each one equals
		// the font's index in m_FontList, which getFont relies on.
		id = new IGlint.FontId(m_FontList.size());
		m_FontMap.put(key, id);
		m_FontList.add(font);
		// A type other than these three still gets an ID and a list entry, but no element is
		// written for it.
		if (type == Font.TYPE_AWT) {
			AttributesImpl attrs = new AttributesImpl();
			setAttr(attrs, "name", font.getName());
			setAttr(attrs, "style", getFontStyle(font.getStyle()));
			setAttr(attrs, "size", font.getSize());
			setAttr(attrs, "id", id.id);
			startElement("font", attrs);
			endElement("font");
		} else if (type == Font.TYPE_EMBEDDED) {
			AttributesImpl attrs = new AttributesImpl();
			setAttr(attrs, "name", font.getName());
			setAttr(attrs, "style", getFontStyle(font.getStyle()));
			setAttr(attrs, "size", font.getSize());
			setAttr(attrs, "id", id.id);
			startElement("embedded-font", attrs);
			try {
				// A cast failure, an encoding error or a SAXException from characters() all end up
				// wrapped in GlintException, with the font name in the message.
				ConstBytes bs = ((Font.ByteFont) font).getBytes();
				String s = Base64.encode(bs.bytes());
				m_Handler.characters(s.toCharArray(), 0, s.length());
			} catch(Exception ex) {
				throw new GlintException("embedded-font(" + font.getName() + ")", ex);
			}
			endElement("embedded-font");
		} else if (type == Font.TYPE_DERIVED) {
			Font base = ((Font.DerivedFont) font).getBase();
			String baseKey = getKey(base);
			// The base is found by its own key, so it must have been defined by an earlier call.
			// The derived font is already in m_FontMap and m_FontList at this point, so if this
			// throws, a later call with the same font returns its ID without writing an element.
			IGlint.FontId baseId = m_FontMap.get(baseKey);
			if (baseId == null) {
				throw new GlintException("Undefined base font used for derivation");
			}
			AttributesImpl attrs = new AttributesImpl();
			// The derived element refers to its base only by the base's numeric ID, not by name.
			setAttr(attrs, "base", baseId.id);
			setAttr(attrs, "style", getFontStyle(font.getStyle()));
			setAttr(attrs, "size", font.getSize());
			setAttr(attrs, "id", id.id);
			startElement("derived-font", attrs);
			endElement("derived-font");
		}
	}
	return id;
}

//--------------------------------------------------------------------------
/*
 * Define a color resource, which can be referenced later by ID.
 */
public IGlint.ColorId defineColor(Color color) {
//--------------------------------------------------------------------------

	String key = getKey(color);
	// Colors with equal RGB values share one ID, whatever object holds them. Color.NONE is keyed
	// by "None", which never collides with a decimal RGB string.
	IGlint.ColorId id = m_ColorMap.get(key);
	if (id == null) {
		// Because Color.NONE holds index 0, the first new color gets ID 1.
		id = new IGlint.ColorId(m_ColorList.size());
		m_ColorMap.put(key, id);
		m_ColorList.add(color);
		AttributesImpl attrs = new AttributesImpl();
		setAttr(attrs, "rgb", color.getRGB());
		setAttr(attrs, "id", id.id);
		startElement("color", attrs);
		endElement("color");
	}
	return id;
}

//--------------------------------------------------------------------------
/*
 * Define an image resource, which can be referenced later by ID.
 */
public IGlint.ImageId defineImage(Image im) {
//--------------------------------------------------------------------------

	String key = getKey(im);
	IGlint.ImageId id = m_ImageMap.get(key);
	if (id == null) {
		id = new IGlint.ImageId(m_ImageList.size());
		// A null image key is never stored. Each call with such an image therefore allocates a new
		// ID and writes a new element.
		if (key != null) {
			m_ImageMap.put(key, id);
		}
		m_ImageList.add(im);
		int type = im.getDataType();
		// Only ARGB data gets width and height attributes and is read as int[]. Every other data
		// type is cast to byte[], and a wrong array type becomes a GlintException.
		if (type == Image.TYPE_ARGB) {
			int width = im.getWidth();
			int height = im.getHeight();
			AttributesImpl attrs = new AttributesImpl();
			setAttr(attrs, "width", width);
			setAttr(attrs, "height", height);
			setAttr(attrs, "id", id.id);
			startElement("rgb-image", attrs);
			try {
				int[] rgb = (int[]) im.getData();
				String s = Base64.encodeInts(rgb);
				m_Handler.characters(s.toCharArray(), 0, s.length());
			} catch(Exception ex) {
				throw new GlintException("rgb-image exception", ex);
			}
			endElement("rgb-image");
		} else { // byte data
			AttributesImpl attrs = new AttributesImpl();
			setAttr(attrs, "id", id.id);
			startElement("image", attrs);
			try {
				byte[] data = (byte[]) im.getData();
				String s = Base64.encode(data);
				m_Handler.characters(s.toCharArray(), 0, s.length());
			} catch(Exception ex) {
				throw new GlintException("rgb-image exception", ex);
			}
			endElement("image");
		}
	}
	return id;
}

//--------------------------------------------------------------------------
/*
 * Define a pen resource, which can be referenced later by ID.
 */
public IGlint.PenId definePen(Pen p) {
//--------------------------------------------------------------------------

	String key = getKey(p);
	// Pens are keyed by color RGB, width and style, so equal-looking pens from different objects
	// share an ID.
	IGlint.PenId id = m_PenMap.get(key);
	if (id == null) {
		id = new IGlint.PenId(m_PenList.size());
		// The pen is registered before its color is defined.
		m_PenMap.put(key, id);
		m_PenList.add(p);
		// If defineColor sees a new color, it writes the color element now, before the pen element
		// that names it in color-ref.
		IGlint.ColorId cid = defineColor(p.getColor());
		AttributesImpl attrs = new AttributesImpl();
		setAttr(attrs, "color-ref", cid.id);
		// An unrecognized pen style is written as an empty string.
		setAttr(attrs, "style", getPenStyle(p.getStyle()));
		setAttr(attrs, "width", p.getWidth());
		setAttr(attrs, "id", id.id);
		startElement("pen", attrs);
		endElement("pen");
	}
	return id;
}

//--------------------------------------------------------------------------
/*
 * Returns a new (empty) string, whose value is set later.
 */
public IGlint.StringId defineString() {
//--------------------------------------------------------------------------

	IGlint.StringId id = new IGlint.StringId(m_StringList.size());
	// Strings get an empty placeholder and no XML element. setString must later receive an ID from
	// this method, or List.set throws for an out-of-range index.
	m_StringList.add("");
	return id;
}

//--------------------------------------------------------------------------
/*
 * Set the value of a (previously) defined string.
 */
public void setString(IGlint.StringId id, String s) {
//--------------------------------------------------------------------------

	m_StringList.set(id.id, s);
}

//--------------------------------------------------------------------------
/*
 * Returns the font that has previously been defined with the specified ID.
 */
public Font getFont(IGlint.FontId id) {
//--------------------------------------------------------------------------

	return m_FontList.get(id.id);
}

//--------------------------------------------------------------------------
/*
 * Returns the color that has previously been defined with the specified ID.
 */
public Color getColor(IGlint.ColorId id) {
//--------------------------------------------------------------------------

	return m_ColorList.get(id.id);
}

//--------------------------------------------------------------------------
/*
 * Returns the image that has previously been defined with the specified ID.
 */
public Image getImage(IGlint.ImageId id) {
//--------------------------------------------------------------------------

	return m_ImageList.get(id.id);
}

//--------------------------------------------------------------------------
/*
 * Returns the pen that has previously been defined with the specified ID.
 */
public Pen getPen(IGlint.PenId id) {
//--------------------------------------------------------------------------

	return m_PenList.get(id.id);
}

//--------------------------------------------------------------------------
/*
 * Returns the string that has previously been defined with the specified
 * ID.
 */
public String getString(IGlint.StringId id) {
//--------------------------------------------------------------------------

	return m_StringList.get(id.id);
}

//--------------------------------------------------------------------------
/*
 * Return the number of defined fonts.
 */
public int getFontCount() {
//--------------------------------------------------------------------------

	return m_FontList.size();
}

//--------------------------------------------------------------------------
/*
 * Return the number of defined colors.
 */
public int getColorCount() {
//--------------------------------------------------------------------------

	return m_ColorList.size();
}

//--------------------------------------------------------------------------
/*
 * Return the number of defined images.
 */
public int getImageCount() {
//--------------------------------------------------------------------------

	return m_ImageList.size();
}

//--------------------------------------------------------------------------
/*
 * Return the number of defined pens.
 */
public int getPenCount() {
//--------------------------------------------------------------------------

	return m_PenList.size();
}

//--------------------------------------------------------------------------
/*
 * Return the number of defined strings.
 */
public int getStringCount() {
//--------------------------------------------------------------------------

	return m_StringList.size();
}

//--------------------------------------------------------------------------
// P R I V A T E   M E T H O D S
//--------------------------------------------------------------------------

//--------------------------------------------------------------------------
private void initConstants() {
//--------------------------------------------------------------------------

	m_PenMap.put(getKey(Pen.NONE), new IGlint.PenId(0));
	// Adding to the list right after the map entry keeps ID 0 equal to list index 0.
	m_PenList.add(Pen.NONE);
	// Color.NONE takes ID 0 in the same way, and getKey(Color) gives it the fixed key "None".
	m_ColorMap.put(getKey(Color.NONE), new IGlint.ColorId(0));
	m_ColorList.add(Color.NONE);
}

//--------------------------------------------------------------------------
private String getKey(Font f) {
//--------------------------------------------------------------------------
	StringBuffer sb = new StringBuffer();
	// Joins name, size and style with '|'. For example, name "Serif", size 12 and style 1 give
	// "Serif|12|1".
	sb.append(f.getName());
	sb.append('|');
	sb.append(f.getSize());
	sb.append('|');
	sb.append(f.getStyle());
	return sb.toString();
}

//--------------------------------------------------------------------------
private String getKey(Color c) {
//--------------------------------------------------------------------------
	if (c == Color.NONE) {
		// NONE is matched by identity, so only the shared constant gets this key.
		return "None";
	}
	return Integer.toString(c.getRGB());
}

//--------------------------------------------------------------------------
private String getKey(Image im) {
//--------------------------------------------------------------------------
	return im.getId();
}

//--------------------------------------------------------------------------
private String getKey(Pen p) {
//--------------------------------------------------------------------------
	StringBuffer sb = new StringBuffer();
	// The key uses the color's RGB, not the color key. For example, RGB 255, width 2 and style 0
	// give "255|2|0".
	sb.append(p.getColor().getRGB());
	sb.append('|');
	sb.append(p.getWidth());
	sb.append('|');
	sb.append(p.getStyle());
	return sb.toString();
}

//--------------------------------------------------------------------------
private String getFontStyle(int style) {
//--------------------------------------------------------------------------

	StringBuffer sb = new StringBuffer();
	// The bold bit picks the first word, and italic and underlined are appended. For example, bold
	// plus italic gives "bold italic", and 0 gives "plain".
	if ((style & Font.STYLE_BOLD) != 0) {
		sb.append("bold");
	} else {
		sb.append("plain");
	}
	if ((style & Font.STYLE_ITALIC) != 0) {
		sb.append(" italic");
	}
	if ((style & Font.STYLE_UNDERLINED) != 0) {
		sb.append(" underlined");
	}
	return sb.toString();
}

//--------------------------------------------------------------------------
private String getPenStyle(int style) {
//--------------------------------------------------------------------------

	if (style == Pen.STYLE_SOLID) {
		return "solid";
	} else if (style == Pen.STYLE_DASHED) {
		return "dashed";
	} else if (style == Pen.STYLE_DOTTED) {
		return "dotted";
	}
	return "";
}

//--------------------------------------------------------------------------
private void setAttr(AttributesImpl attrs, String name, int value) {
//--------------------------------------------------------------------------

	setAttr(attrs, name, Integer.toString(value));
}

//--------------------------------------------------------------------------
private void setAttr(AttributesImpl attrs, String name, String value) {
//--------------------------------------------------------------------------

	attrs.addAttribute("", name, name, "CDATA", value);
}

//--------------------------------------------------------------------------
private void startElement(String name, Attributes attrs) {
//--------------------------------------------------------------------------

	try {
		// Every element uses the "gl:" prefix in the namespace of GlintOutputXML. SAXException is
		// wrapped in GlintException, so the define methods do not declare it.
		m_Handler.startElement(GlintOutputXML.GLINT, name, "gl:" + name, attrs);
	} catch(SAXException ex) {
		// The SAX failure is kept as the cause, and the element name is put in the message.
		throw new GlintException("startElement(" + name + ")", ex);
	}
}

//--------------------------------------------------------------------------
private void endElement(String name) {
//--------------------------------------------------------------------------

	try {
		// Uses the same namespace URI and "gl:" prefixed name as startElement, so each pair
		// matches.
		m_Handler.endElement(GlintOutputXML.GLINT, name, "gl:" + name);
	} catch(SAXException ex) {
		throw new GlintException("endElement(" + name + ")", ex);
	}
}

//--------------------------------------------------------------------------
// M E M B E R   V A R I A B L E S
//--------------------------------------------------------------------------

private ContentHandler m_Handler;

/**
 * Maps a resource key to its ID so that repeat definitions are not written twice. Strings have no
 * map: every defineString call allocates a new ID.
 */
private Map<String,IGlint.FontId> m_FontMap = new HashMap<String,IGlint.FontId>();
private Map<String,IGlint.ColorId> m_ColorMap = new HashMap<String,IGlint.ColorId>();
private Map<String,IGlint.ImageId> m_ImageMap = new HashMap<String,IGlint.ImageId>();
private Map<String,IGlint.PenId> m_PenMap = new HashMap<String,IGlint.PenId>();

/**
 * Holds the resources in ID order, and getFont, getColor and the other getters index these lists
 * directly by ID.
 */
private List<Font> m_FontList = new ArrayList<Font>();
private List<Color> m_ColorList = new ArrayList<Color>();
private List<Image> m_ImageList = new ArrayList<Image>();
private List<Pen> m_PenList = new ArrayList<Pen>();
private List<String> m_StringList = new ArrayList<String>();

}

//==========================================================================
// end class ResourceManagerXML
