/*
 * Represents a run of text in one font and its bounding rectangle, placed on a TextLine, with one
 * orientation byte per character. The orientation bytes are built the first time the box gets a
 * line and are never rebuilt. split cuts a box so that it fits a width, measuring through
 * RotatedGlyphFontMeasurer so that rotated characters count correctly. merge joins two boxes that
 * share a font and a line.
 */
package com.alvator.graphics.font;

import com.alvator.glint.ConstBytes;
import com.alvator.graphics.Orientation;
import com.alvator.util.CharUtil;

import java.awt.Rectangle;

public class FontBox {
    public FontBox(final String s, final Font f, final Rectangle rc) {
        m_String = s;
        m_Font = f;
        m_Rectangle = rc;
    }

    public FontBox(final String s, final Font f, final Rectangle rc, final TextLine line) {
        m_String = s;
        m_Font = f;
        m_Rectangle = rc;
        m_Line = line;
        buildOrientation(line.getBaselineOrientation(), line.getGlyphOrientation());
    }

    public void setLine(final TextLine line) {
        m_Line = line;
        buildOrientation(m_Line.getBaselineOrientation(), m_Line.getGlyphOrientation());
    }

    public TextLine getLine() {
        return m_Line;
    }

    public String getString() {
        return m_String;
    }

    public Font getFont() {
        return m_Font;
    }

    public Rectangle getRectangle() {
        return m_Rectangle;
    }

    public ConstBytes getGlyphOrientation() { return m_GlyphOrientation; }

    /**
     * Grows the prefix one character at a time until its rotated width exceeds width. For "ab cd",
     * when "ab cd" is too wide, the space at index 2 makes the split fall at 3, giving "ab " and
     * "cd". The new halves have no line and no orientation bytes until a line is set, so
     * m_GlyphOrientation must already be built on this box.
     */
    public FontBox[] split(int width, final IFontMeasurer fm, boolean wordBreak) {
        assert (width < m_Rectangle.width);

        RotatedGlyphFontMeasurer rfm = new RotatedGlyphFontMeasurer(fm);

        final FontBox[] ret = new FontBox[2];
        int len = m_String.length();

        int pos = 1;
        int lastSpace = -1;
        while (pos < len) {
            if (rfm.getWidth(m_String, m_GlyphOrientation, 0, pos) > width) {
                break;
            }
            char ch = m_String.charAt(pos - 1);
            if (Character.isSpaceChar(ch)) lastSpace = pos - 1;
            ++pos;
        }
        // With wordBreak set and no space found, lastSpace is -1, so pos becomes 0 and the whole
        // box moves to the second half. Without wordBreak and without a space, pos steps back to
        // the longest prefix that still fit.
        if (wordBreak || lastSpace >= 0) {
            pos = lastSpace + 1;
        } else {
            pos--;
        }

        // A null half means nothing goes on that side. Returning this instead of a copy keeps the
        // box's line and orientation.
        if (pos == 0) {
            ret[0] = null;
            ret[1] = this;
        } else if (pos == len) {
            ret[0] = this;
            ret[1] = null;
        } else {
            String s = m_String.substring(0, pos);
            Rectangle rc = new Rectangle();
            rc.width = rfm.getWidth(m_String, m_GlyphOrientation, 0, pos);
            rc.height = rfm.getHeight(m_String, m_GlyphOrientation, 0, pos);
            ret[0] = new FontBox(s, m_Font, rc);

            s = m_String.substring(pos);
            rc = new Rectangle();
            len = s.length();
            rc.width = rfm.getWidth(m_String, m_GlyphOrientation, pos, len);
            rc.height = rfm.getHeight(m_String, m_GlyphOrientation, pos, len);
            ret[1] = new FontBox(s, m_Font, rc);
        }
        return ret;
    }

    public boolean canMerge(final FontBox fb) {
        // Both checks compare references, so fonts that are equal but distinct objects never
        // merge.
        return m_Font == fb.m_Font && m_Line == fb.m_Line;
    }

    public FontBox merge(final FontBox fb, final IFontMeasurer fm) {
        assert canMerge(fb);
        String s = m_String + fb.m_String;
        Rectangle rc = new Rectangle();
        // The merged size uses the plain measurer, not the rotated one. The orientation for the
        // joined string is rebuilt by the FontBox constructor that takes a line.
        rc.width = (int) fm.getWidth(s);
        rc.height = (int) fm.getHeight();
        return new FontBox(s, m_Font, rc, m_Line);
    }

    public void buildOrientation(final Orientation bo, final Orientation go) {
        // Once the bytes exist, later calls, including setLine to a different line, keep the first
        // result.
        if (m_GlyphOrientation != null) return;
        final int len = m_String.length();
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; ++i) {
            final char ch = m_String.charAt(i);
            final Orientation och = getGlyphOrientation(bo, go, ch);
            bytes[i] = och.getId();
        }
        m_GlyphOrientation = new ConstBytes(bytes);
    }

    /**
     * An unrotated baseline and glyph give ANGLE_0 for every character. Otherwise Hebrew, Arabic
     * and Syriac characters stay upright, CJK characters take the inverse of the baseline
     * orientation, and all other characters follow the glyph orientation.
     */
    private static Orientation getGlyphOrientation(Orientation baseline, Orientation glyph, char ch) {
        if (baseline == Orientation.ANGLE_0 && glyph == Orientation.ANGLE_0) {
            return glyph;
        }
        if (CharUtil.isHebrew(ch) || CharUtil.isArabic(ch) || CharUtil.isSyriac(ch)) {
            return Orientation.ANGLE_0;
        }
        if (CharUtil.isCJK(ch)) {
            return Orientation.inverse(baseline);
        }
        return glyph;
    }

    TextLine m_Line;

    String m_String;

    Font m_Font;

    Rectangle m_Rectangle;

    ConstBytes m_GlyphOrientation;
}
