/*
 * Static helpers for simple string changes, for drawing a string anchored at a point, and for
 * mapping a pixel offset to a character index; instances are single laid-out lines filled in by
 * TextBlock. For right or centre alignment, each draw method shifts x by the string width. It
 * shifts y so that the point becomes the baseline, top, bottom or vertical centre of the text.
 * Empty strings return before any font metrics are fetched.
 */
package com.alvator.awt;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

public class Text implements Alignment
{
    public static String withoutNL(String s)
    {
        StringBuffer sb = new StringBuffer(s);
        int len = sb.length();
        for (int i = 0; i < len; i++) {
            if (sb.charAt(i) == '\n')
                sb.setCharAt(i, ' ');
        }
        return sb.toString();
    }

    /**
     * Inserts a space before each uppercase letter whose left neighbour is not uppercase, so runs
     * of capitals stay together: "MyHTMLPage" becomes "My HTMLPage".
     */
    public static String spacesAtCaps(String s)
    {
        StringBuffer sb = new StringBuffer(s);
        int len = sb.length();
        for (int i = 1; i < len; i++) {
            if (Character.isUpperCase(sb.charAt(i)) && !Character.isUpperCase(sb.charAt(i - 1))) {
                // Uppercase with non-uppercase to left
                sb.insert(i, ' ');
                len++;  i++;
            }
        }
        return sb.toString();
    }

    // align: 1 = left, 2 = right, anything else = centered
    public static void drawBaseline(Graphics g, Point pt, int align, String s)
    {
        if (s.length() == 0)
            return;

        FontMetrics fm = g.getFontMetrics();
        if (align == 1)
            g.drawString(s, pt.x, pt.y);
        else if (align == 2) {
            int w = fm.stringWidth(s);
            g.drawString(s, pt.x - w, pt.y);
        }
        else {
            int w = fm.stringWidth(s);
            g.drawString(s, pt.x - (w / 2), pt.y);
        }
    }

    public static void drawTop(Graphics g, Point pt, int align, String s)
    {
        if (s.length() == 0)
            return;

        FontMetrics fm = g.getFontMetrics();
        // Putting the baseline one full line height below pt.y leaves a gap of descent plus
        // leading above the glyphs.
        int y = pt.y + fm.getHeight();
        if (align == 1)
            g.drawString(s, pt.x, y);
        else if (align == 2) {
            int w = fm.stringWidth(s);
            g.drawString(s, pt.x - w, y);
        }
        else {
            int w = fm.stringWidth(s);
            g.drawString(s, pt.x - (w / 2), y);
        }
    }

    public static void drawBottom(Graphics g, Point pt, int align, String s)
    {
        if (s.length() == 0)
            return;

        FontMetrics fm = g.getFontMetrics();
        // Raising the baseline by the descent puts the lowest descenders at pt.y.
        int y = pt.y - fm.getDescent();
        if (align == 1)
            g.drawString(s, pt.x, y);
        else if (align == 2) {
            int w = fm.stringWidth(s);
            g.drawString(s, pt.x - w, y);
        }
        else {
            int w = fm.stringWidth(s);
            g.drawString(s, pt.x - (w / 2), y);
        }
    }

    public static void drawVCenter(Graphics g, Point pt, int align, String s)
    {
        if (s.length() == 0)
            return;

        FontMetrics fm = g.getFontMetrics();
        // Half the ascent below the point centres the ascent area on pt.y; descenders are ignored.
        int y = pt.y + (fm.getAscent() / 2);
        if (align == 1)
            g.drawString(s, pt.x, y);
        else if (align == 2) {
            int w = fm.stringWidth(s);
            g.drawString(s, pt.x - w, y);
        }
        else {
            int w = fm.stringWidth(s);
            g.drawString(s, pt.x - (w / 2), y);
        }
    }

    // Same as above but with separate coordinates for point

    public static void drawBaseline(Graphics g, int x, int y, int align, String s)
    {
        drawBaseline(g, new Point(x, y), align, s);
    }

    public static void drawVCenter(Graphics g, int x, int y, int align, String s)
    {
        drawVCenter(g, new Point(x, y), align, s);
    }

    public static void drawTop(Graphics g, int x, int y, int align, String s)
    {
        drawTop(g, new Point(x, y), align, s);
    }

    public static void drawBottom(Graphics g, int x, int y, int align, String s)
    {
        drawBottom(g, new Point(x, y), align, s);
    }

    /**
     * Measures prefixes of s in tb's font until one is wider than pixelx, then returns the nearer
     * boundary, with ties going to the earlier one. Example: prefix widths 0, 7 and 14 with pixelx
     * 10 give diff1 4 and diff2 3, so the result is 1. If no shorter prefix passes pixelx, the
     * result is s.length().
     */
    public static int getIndexFromPixelPos(String s, TextBlock tb, int pixelx)
    {
        int lastx = 0;
        for (int i = 0; i < s.length(); i++) {
            int x = tb.stringWidth(s.substring(0, i));
            if (x > pixelx) {
                int diff1 = x - pixelx;
                int diff2 = pixelx - lastx;
                if (diff1 < diff2 || i == 0)
                    return i;
                else
                    return i - 1;
            }

            lastx = x;
        }

        return s.length();
    }

    /**
     * m_Width is the line's pixel width, and m_StartPoint is its baseline origin relative to the
     * block's top-left, set by TextBlock.pack.
     */
    public String m_Text;
    public int m_Width;
    public Point m_StartPoint;

    public Text(String txt, int w)
    {
        m_Text = txt;
        m_Width = w;
    }
}
