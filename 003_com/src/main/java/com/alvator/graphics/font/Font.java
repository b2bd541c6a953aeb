/*
 * Holds a font description (name, bold, italic, integer size and an optional color) that serves as
 * a value key and can be combined with another font through merge. Color is carried along but
 * takes no part in equality or hashing.
 */
package com.alvator.graphics.font;

import java.awt.Color;

public class Font {
    protected Font() {
    }

    public Font(final String name, boolean bold, boolean italic, int sz) {
        this(name, bold, italic, sz, null);
    }

    public Font(final Font f) {
        this(f.m_Name, f.m_Bold, f.m_Italic, f.m_Size, f.m_Color);
    }

    public Font(final String name, boolean bold, boolean italic, int sz, Color color) {
        m_Name = name;
        m_Bold = bold;
        m_Italic = italic;
        m_Size = sz;
        m_Color = color;
    }

    public String getName() {
        return m_Name;
    }

    public boolean isBold() {
        return m_Bold;
    }

    public boolean isItalic() {
        return m_Italic;
    }

    public int getSize() {
        return m_Size;
    }

    public Color getColor() { return m_Color; }

    /**
     * Color is left out, so two fonts that differ only in color are equal. m_Name must be non-null
     * here and in hashCode.
     */
    public boolean equals(final Object o) {
        if (o instanceof Font) {
            final Font f = (Font) o;
            if (m_Name.equals(f.m_Name) &&
                    m_Bold == f.m_Bold &&
                    m_Italic == f.m_Italic &&
                    m_Size == f.m_Size) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        // When both bold and italic are set, only the bold bit (2) enters the hash. This can cause
        // collisions, but it stays consistent with equals.
        int code = (m_Name.hashCode() << 2) | (m_Bold ? 2 : (m_Italic ? 1 : 0));
        code ^= m_Size << 16;

        return code;
    }

    /**
     * Fields of f override this font's only when f's name or color is non-null or f's size is
     * non-zero, and bold and italic are ORed so a merge can add styles but never remove them. For
     * example, Serif bold 240 merged with (null, false, true, 0) gives Serif bold italic 240.
     */
    public Font merge(final Font f) {
        Font ret = new Font();
        ret.m_Name = (f.m_Name != null) ? f.m_Name : m_Name;
        ret.m_Bold = f.m_Bold | m_Bold;
        ret.m_Italic = f.m_Italic | m_Italic;
        ret.m_Size = (f.m_Size != 0) ? f.m_Size : m_Size;
        ret.m_Color = (f.m_Color != null) ? f.m_Color : m_Color;
        return ret;
    }

    public String toString() {
        return "Font[" + m_Name + (m_Bold ? ",bold" : "") + (m_Italic ? ",italic" : "") + "," + m_Size + "pt]";
    }

    /**
     * Passes the size unchanged to AWT, unlike AWTFontMeasurer, which divides it by 20.
     */
    public static java.awt.Font getAWTFont20(final Font f) {
        int style = 0;
        if (f.isBold()) {
            style |= java.awt.Font.BOLD;
        }
        if (f.isItalic()) {
            style |= java.awt.Font.ITALIC;
        }
        return new java.awt.Font(f.getName(), style, f.getSize());
    }

    private String m_Name;

    private boolean m_Bold;

    private boolean m_Italic;

    private int m_Size;

    private Color m_Color;
}
