/*
 * Measures a slice of a string when some characters are drawn turned by a quarter, as marked by
 * odd orientation bytes. It falls back to ordinary string measurement when no character in the
 * slice is turned.
 */
package com.alvator.graphics.font;

import com.alvator.glint.ConstBytes;

public class RotatedGlyphFontMeasurer {
    public RotatedGlyphFontMeasurer(final IFontMeasurer fm) {
        m_FontMeasurer = fm;
    }

    public int getWidth(final String s, final ConstBytes o, int offset, int len) {
        final int end = offset + len;
        // A turned character takes ascent + descent along the line, and an upright one takes its
        // own character width. The total is truncated to int.
        if (allFlat(o, offset, len)) {
            final String ss = s.substring(offset, end);
            return (int) m_FontMeasurer.getWidth(ss);
        } else {
            float fontHeight = m_FontMeasurer.getAscent() + m_FontMeasurer.getDescent();
            float ret = 0;
            for (int i = offset; i < end; ++i) {
                if ((o.get(i) & 0x01) != 0) {
                    ret += fontHeight;
                } else {
                    ret += m_FontMeasurer.getCharWidth(s.charAt(i));
                }
            }
            return (int) ret;
        }
    }

    /**
     * A slice with no turned character has the font's line height. Otherwise the result is the
     * largest of the line height (for upright characters) and a turned character's width plus two
     * leadings.
     */
    public int getHeight(final String s, final ConstBytes o, int offset, int len) {
        final int end = offset + len;
        float fontHeight = m_FontMeasurer.getHeight();
        if (allFlat(o, offset, len)) {
            return (int) fontHeight;
        } else {
            float ret = 0;
            float leading = m_FontMeasurer.getLeading();
            for (int i = offset; i < end; ++i) {
                if ((o.get(i) & 0x01) != 0) {
                    ret = Math.max(ret,
                            m_FontMeasurer.getCharWidth(s.charAt(i)) + leading * 2);
                } else {
                    ret = Math.max(ret, fontHeight);
                }
            }
            return (int) ret;
        }
    }

    /**
     * Only bit 0 is tested, so bytes 0 and 2 count as flat and 1 and 3 count as turned. An empty
     * range is flat.
     */
    protected boolean allFlat(final ConstBytes o, int offset, int len) {
        final int end = offset + len;
        for (int i = offset; i < end; ++i) {
            if ((o.get(i) & 0x01) != 0) {
                return false;
            }
        }
        return true;
    }

    private IFontMeasurer m_FontMeasurer;
}
