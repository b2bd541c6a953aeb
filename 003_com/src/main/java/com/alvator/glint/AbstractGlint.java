/*
 * Holds the drawing resources a glint refers to by id, giving each distinct font, color, pen and
 * image one small integer id, with strings kept in a separate indexed list. Each define method
 * builds a lookup key and returns the id already mapped to that key. Otherwise it appends the
 * value to its list and hands out the list's previous size as the new id, so ids match list
 * positions and the getters read them back by index. The drawing methods here do nothing, so
 * actual output is left to subclasses.
 */
package com.alvator.glint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractGlint implements IGlint {
    /**
     * Base constructor for IGlint
     */
    public AbstractGlint() {
        // Runs after the field initializers, while both lists are still empty, so Color.NONE
        // always gets color id 0 and Pen.NONE gets pen id 0; defineColor and definePen are final,
        // so a subclass cannot change what happens here before its own fields are set.
        defineColor(Color.NONE);
        definePen(Pen.NONE);
    }

    /**
     * Defines a new font.
     */
    public FontId defineFont(Font font) {
        // Fonts with equal name, size and style share one id even when they are different objects.
        String key = getKey(font);
        FontId ret = (FontId)m_FontMap.get(key);
        if (ret == null) {
            // The id is the list size before adding, e.g. the third distinct font gets id 2, which
            // is also its index in m_FontList.
            ret = new FontId(m_FontList.size());
            m_FontMap.put(key, ret);
            m_FontList.add(font);
        }
        return ret;
    }

    /**
     * Defines a new color.
     */
    public final ColorId defineColor(Color color) {
        String key = getKey(color);
        ColorId ret = (ColorId)m_ColorMap.get(key);
        if (ret == null) {
            ret = new ColorId(m_ColorList.size());
            m_ColorMap.put(key, ret);
            m_ColorList.add(color);
        }
        return ret;
    }

    /**
     * Defines a new image.
     */
    public ImageId defineImage(Image im) {
        // An image with a non-null id is keyed by that string, so two images carrying the same id
        // share one ImageId and only the first is stored; an image without an id is keyed by the
        // object itself.
        ImageId ret = (ImageId)m_ImageMap.get(im.getId() != null ? (Object)im.getId() : im);
        if (ret == null) {
            ret = new ImageId(m_ImageList.size());
            String id = im.getId();
            if (id != null) {
                m_ImageMap.put(id, ret);
            } else {
                m_ImageMap.put(im, ret);
            }
            m_ImageList.add(im);
        }
        return ret;
    }

    /**
     * Defines a new pen.
     */
    public final PenId definePen(Pen p) {
        String key = getKey(p);
        PenId ret = (PenId)m_PenMap.get(key);
        if (ret == null) {
            ret = new PenId(m_PenList.size());
            m_PenMap.put(key, ret);
            m_PenList.add(p);
        }
        return ret;
    }

    /**
     * Defines a new string.
     */
    public StringId defineString() {
        // Reserves a slot holding an empty string; unlike the other define methods it never reuses
        // an id, so each call adds a new entry.
        StringId ret = new StringId(m_StringList.size());
        m_StringList.add("");
        return ret;
    }

    /**
     * Sets a string.
     */
    public void setString(StringId id, String s) {
        // Replaces the slot in place; an id not issued by defineString makes the list throw
        // IndexOutOfBoundsException.
        m_StringList.set(id.id, s);
    }

    /**
     * Accesses a defined font.
     */
    public Font getFont(FontId id) {
        // The id is the list index handed out by defineFont, so this is a direct lookup with no
        // key involved.
        return (Font)m_FontList.get(id.id);
    }

    /**
     * Accesses a defined color.
     */
    public Color getColor(ColorId id) {
        return (Color)m_ColorList.get(id.id);
    }

    /**
     * Accesses a defined image.
     */
    public Image getImage(ImageId id) {
        return (Image)m_ImageList.get(id.id);
    }

    /**
     * Accesses a defined pen.
     */
    public Pen getPen(PenId id) {
        return (Pen)m_PenList.get(id.id);
    }

    /**
     * Accesses a defined string.
     */
    public String getString(StringId id) {
        return (String)m_StringList.get(id.id);
    }


    /**
     * Returns number of fonts.
     */
    public int getFontCount() {
        return m_FontList.size();
    }

    /**
     * Returns number of images.
     */
    public int getImageCount() {
        return m_ImageList.size();
    }

    /**
     * Returns number of colors.
     */
    public int getColorCount() {
        return m_ColorList.size();
    }

    /**
     * Returns number of pens.
     */
    public int getPenCount() {
        return m_PenList.size();
    }


    /**
     * The drawing calls are no-ops here; a subclass overrides the ones it renders.
     */
    public void offsetOrigin(int x, int y) {}

    public void setOrigin(int x, int y) {}

    public void drawLine(PenId pen, int x1, int y1, int x2, int y2) {}

    public void drawPolyline(PenId rgb, int[] xs, int[] ys) {}

    public void drawRect(PenId pen, ColorId fill, int x1, int y1, int width, int height) {}

    public void drawRoundRect(PenId pen, ColorId fill, int x1, int y1, int width, int height, int rx, int ry) {}

    public void drawEllipse(PenId pen, ColorId fill, int x1, int y1, int width, int height) {}


    public void drawPolygon(PenId pen, ColorId fill, int[] xs, int[] ys) {}

    public void drawImage(ImageId im, int x, int y) {}

    public void drawScaledImage(ImageId im, int x, int y, int width, int height) {}

    public void drawSubImage(ImageId im, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight) {}

    public void drawScaledSubImage(ImageId im,
                                    int dstX, int dstY, int dstWidth, int dstHeight,
                                    int srcX, int srcY, int srcWidth, int srcHeight) {}

    public void drawText(FontId font, ColorId rgb,
                    int x, int y, int align, String txt) {}

    public void drawRotatedText(FontId font, ColorId rgb,
                    int x, int y, int align, int degreesClockwise, String txt) {}


    /**
     * Builds "name|size|style", e.g. a 10 point Serif font with style 1 gives "Serif|10|1".
     */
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
        // NONE is matched by identity and given its own key, because its getRGB returns 0 and
        // would otherwise share a key with any RGB color whose value is 0.
        if (c == Color.NONE) {
            return "None";
        }
        return Integer.toString(c.getRGB());
    }

    private String getKey(Pen p) {
        StringBuffer sb = new StringBuffer();
        // Pens equal in color value, width and style share one id; the key uses the color's
        // integer value, so a pen whose color is Color.NONE is keyed with 0.
        sb.append(p.getColor().getRGB());
        sb.append('|');
        sb.append(p.getWidth());
        sb.append('|');
        sb.append(p.getStyle());

        return sb.toString();
    }


    /**
     * The maps go from lookup key to id, and the lists below hold the values in id order;
     * m_ImageMap holds both string keys and Image keys.
     */
    protected final Map m_FontMap = new HashMap();
    protected final Map m_ColorMap = new HashMap();
    protected final Map m_ImageMap = new HashMap();
    protected final Map m_PenMap = new HashMap();

    protected final List m_FontList = new ArrayList();
    protected final List m_ColorList = new ArrayList();
    protected final List m_ImageList = new ArrayList();
    protected final List m_PenList = new ArrayList();
    protected final List m_StringList = new ArrayList();
}
