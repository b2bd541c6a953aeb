/*
 * Draws a FontBox with Graphics2D, rotating single characters according to their orientation
 * bytes. Byte 0 runs are drawn together, 1 turns a glyph by +90°, 2 by 180° and 3 by -90°. Each
 * transform is undone in reverse order, so g ends with the transform it started with.
 */
package com.alvator.graphics.font;

import com.alvator.glint.ConstBytes;

import java.awt.Graphics2D;

public class RotatedGlyphRenderer {
    public static final double NINETY_DEGREES = Math.toRadians(90);

    public static void draw(final Graphics2D g, final FontBox fb, int x, int y, final IFontMeasurer fm) {
        int currx = x;
        final ConstBytes o = fb.m_GlyphOrientation;
        // The box's orientation bytes must already be built, which happens when it gets a line. A
        // box with only zero bytes is drawn in a single call at baseline y.
        if (all0(o)) {
            g.drawString(fb.m_String, currx, y);
        } else {
            float height = fm.getAscent() + fm.getDescent();
            char[] chars = fb.m_String.toCharArray();
            final int len = o.length();
            int start = 0;
            int pos = start;
            TextLine line = fb.getLine();

            while (start < len) {
                byte b = o.get(start);
                // Draws the whole run of consecutive 0 bytes at once and advances x by its
                // measured width.
                if (b == 0) {
                    pos = getEndOfSpan(o, start);
                    int slen = pos - start + 1;
                    g.drawChars(chars, start, slen, currx, y);
                    currx += fm.getWidth(chars, start, slen);
                    start = pos + 1;

                } else if (b == 1) {
                    int chwidth = (int) fm.getCharWidth(chars[start]);
                    float localX = currx + fm.getDescent();
                    // The turned glyph is centered vertically within the line. With line height 40
                    // and character width 20 it starts 10 below line.getY(), and x advances by
                    // ascent + descent, matching RotatedGlyphFontMeasurer. The int division drops
                    // any odd pixel.
                    float localY = line.getY() + (line.getHeight() - chwidth) / 2;
                    g.translate(localX, localY);
                    g.rotate(NINETY_DEGREES);
                    g.drawChars(chars, start, 1, 0, 0);
                    g.rotate(-NINETY_DEGREES);
                    g.translate(-localX, -localY);

                    ++pos;
                    currx += height;
                    ++start;
                } else if (b == 2) {
                    int chWidth = (int) fm.getCharWidth(chars[start]);
                    float localY = fm.getAscent() - fm.getDescent();
                    // Rotating 180° about the character's right edge, raised by ascent - descent,
                    // places the flipped glyph within its own width. x then advances by that
                    // width.
                    g.translate(currx + chWidth, y - localY);
                    g.rotate(2 * NINETY_DEGREES);
                    g.drawChars(chars, start, 1, 0, 0);
                    g.rotate(-2 * NINETY_DEGREES);
                    g.translate(-currx - chWidth, -y + localY);
                    currx += chWidth;
                    ++start;
                } else if (b == 3) {
                    int chwidth = (int) fm.getCharWidth(chars[start]);
                    float localX = currx + fm.getAscent();
                    // Mirrors the +90° case. The glyph is anchored at the lower centered edge
                    // because a -90° turn draws upward from the origin.
                    float localY = line.getY() + line.getHeight() - (line.getHeight() - chwidth) / 2;
                    g.translate(localX, localY);
                    g.rotate(-NINETY_DEGREES);
                    g.drawChars(chars, start, 1, 0, 0);
                    g.rotate(NINETY_DEGREES);
                    g.translate(-localX, -localY);
                    ++start;
                    currx += height;
                }
            }
        }
    }

    /**
     * Returns the index of the last byte in the run that starts at i and equals o.get(i). For
     * bytes 0,0,1 and i = 0 it returns 1.
     */
    protected static int getEndOfSpan(final ConstBytes o, int i) {
        int pos = i;
        final int len = o.length();
        byte b = o.get(pos);

        while (true) {
            if (++pos == len) {
                return pos - 1;
            }
            if (o.get(pos) != b) {
                return pos - 1;
            }
        }
    }

    /**
     * True for an empty array as well.
     */
    protected static boolean all0(final ConstBytes o) {
        final int len = o.length();
        for (int i = 0; i < len; ++i) {
            if (o.get(i) != 0) {
                return false;
            }
        }
        return true;
    }
}
