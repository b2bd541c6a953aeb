/*
 * Splits a string into lines, either at newline characters or by measured word wrapping to a pixel
 * width, and keeps each line as a Text with its pixel width. update rebuilds the lines, then pack
 * gives every line a baseline origin centred within the widest line, relative to the block's
 * top-left. The draw and rectangle methods place that block around a point by one of three
 * anchors: centre, top-centre or top-left. All measuring uses one FontRenderContext, apart from
 * any Graphics, and setWordWrap and setWrapWidth take effect only at the next update.
 */
package com.alvator.awt;

import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

public class TextBlock
{
    public static TextBlock buildTextBlock(String s)
    {
        // Always uses the standard font with wrapping off, since the wrap flag defaults to false.
        TextBlock tb = new TextBlock(STANDARD_FONT);
        tb.update(s);
        return tb;
    }

    public TextBlock()
    {
        this(STANDARD_FONT);
    }

    public TextBlock(Font font)
    {
        m_Font = font;
        // Line metrics come once from a sample string and are reused for every line, so all lines
        // share one height and ascent.
        m_Metrics = m_Font.getLineMetrics("Sample chars", FRC);
    }

    public int stringWidth(String s)
    {
        return (int) Math.ceil(m_Font.getStringBounds(s, FRC).getWidth());
    }

    public int fontHeight()
    {
        return (int) Math.ceil(m_Metrics.getHeight());
    }

    public int fontAscent()
    {
        return (int) Math.ceil(m_Metrics.getAscent());
    }

    public void setWordWrap(boolean b)
    {
        m_WordWrap = b;
    }

    public void setWrapWidth(int width)
    {
        m_WrapWidth = width;
    }

    public void update(String s)
    {
        if (!m_WordWrap)
            updatePlain(s);
        else
            updateWrap(s);
    }

    private void updatePlain(String s)
    {
        m_TextLines = new ArrayList<Text>();
        m_Width = 0;
        m_Height = 0;
        StringBuffer sb = new StringBuffer();
        // A null string is treated as empty and gives one empty line.
        if (s != null) {
            int size = s.length();
            for (int i = 0; i < size; i++) {
                char c = s.charAt(i);
                if (c == '\n') {
                    addText(sb.toString());
                    sb = new StringBuffer();
                }
                else
                    sb.append(c);
            }
        }
        // The text after the last newline always becomes a line, so "a\n" yields two lines, the
        // second empty, and n newlines give n+1 lines.
        addText(sb.toString());
        pack();
    }

    private void updateWrap(String s)
    {
        m_TextLines = new ArrayList<Text>();
        m_Width = 0;
        m_Height = 0;

        int start = 0;
        int len = (s != null) ? s.length() : 0;
        // Null or empty text still gets one empty line, so getLine(0) and getPos work afterwards.
        if (len == 0)
            addText("");
        else {
            AttributedString as = new AttributedString(s);
            as.addAttribute(TextAttribute.FONT, m_Font);
            LineBreakMeasurer measurer = new LineBreakMeasurer(as.getIterator(), FRC);
            // Each nextLayout takes as many characters as fit in m_WrapWidth, and the substring
            // between the old and new positions becomes a line, so no characters fall between
            // lines.
            while (measurer.getPosition() < len) {
                measurer.nextLayout(m_WrapWidth);
                int stop = measurer.getPosition();
                addText(s.substring(start, stop));
                start = stop;
            }
        }
        pack();
    }

    /**
     * The block width is the widest line, and the height grows by one rounded-up line height per
     * line. A line added directly has no start point until pack runs.
     */
    public void addText(String s)
    {
        int w = (int) Math.ceil(m_Font.getStringBounds(s, FRC).getWidth());
        Text txt = new Text(s, w);
        m_TextLines.add(txt);
        if (w > m_Width)
            m_Width = w;
        m_Height += (int) Math.ceil(m_Metrics.getHeight());
    }

    public void pack()
    {
        int noLines = m_TextLines.size();
        float baseline = m_Metrics.getAscent();
        for (int i = 0; i < noLines; i++) {
            Text txt = m_TextLines.get(i);
            // x centres the line within the widest line. y is the baseline: the ascent plus one
            // unrounded line height per earlier line, kept as a float and rounded up per line.
            // Example: ascent 11.2 and height 14.1 give baselines 12, 26 and 40.
            txt.m_StartPoint = new Point((m_Width - txt.m_Width) / 2, (int) Math.ceil(baseline));
            baseline += m_Metrics.getHeight();
        }
    }

    public void draw(Graphics g, Point pt, int align)
    {
        // Alignment values other than the three constants draw nothing.
        if (align == TOPALIGN)
            drawTop(g, pt);
        else if (align == CENTERALIGN)
            drawCenter(g, pt);
        else if (align == TOPLEFTALIGN)
            drawTopLeft(g, pt);
    }

    public void drawCenter(Graphics g, Point pt)
    {
        g.setFont(m_Font);
        // Shifts the origin up and left by half the block size so pt becomes the block's centre;
        // integer halving drops a pixel on odd sizes.
        int offx = pt.x - (m_Width / 2);
        int offy = pt.y - (m_Height / 2);
        int noLines = m_TextLines.size();
        for (int i = 0; i < noLines; i++) {
            Text txt  = m_TextLines.get(i);
            // Empty lines are not drawn but still take up their height in the layout.
            if (txt.m_Text.length() > 0)
                g.drawString(txt.m_Text, offx + txt.m_StartPoint.x, offy + txt.m_StartPoint.y);
        }
    }

    public void drawTop(Graphics g, Point pt)
    {
        g.setFont(m_Font);
        int offx = pt.x - (m_Width / 2);
        int offy = pt.y;
        int noLines = m_TextLines.size();
        for (int i = 0; i < noLines; i++) {
            Text txt = m_TextLines.get(i);
            if (txt.m_Text.length() > 0)
                g.drawString(txt.m_Text, offx + txt.m_StartPoint.x, offy + txt.m_StartPoint.y);
        }
    }

    public void drawTopLeft(Graphics g, Point pt)
    {
        g.setFont(m_Font);
        int offx = pt.x;
        int offy = pt.y;
        int noLines = m_TextLines.size();
        for (int i = 0; i < noLines; i++) {
            Text txt = m_TextLines.get(i);
            if (txt.m_Text.length() > 0)
                g.drawString(txt.m_Text, offx + txt.m_StartPoint.x, offy + txt.m_StartPoint.y);
        }
    }

    public RectangleEx getPaintRect(Point pt, int align)
    {
        // Alignment values other than the three constants yield null.
        if (align == TOPALIGN)
            return getPaintRectTop(pt);
        else if (align == CENTERALIGN)
            return getPaintRectCenter(pt);
        else if (align == TOPLEFTALIGN)
            return getPaintRectTopLeft(pt);
        return null;
    }

    public RectangleEx getPaintRectCenter(Point pt)
    {
        int w2 = m_Width / 2;
        int h2 = m_Height / 2;
        return new RectangleEx(pt.x - w2, pt.y - h2, pt.x + w2, pt.y + h2);
    }

    public RectangleEx getPaintRectTop(Point pt)
    {
        int w2 = m_Width / 2;
        return new RectangleEx(pt.x - w2, pt.y, pt.x + w2, pt.y + m_Height);
    }


    public RectangleEx getPaintRectTopLeft(Point pt)
    {
        return new RectangleEx(pt.x, pt.y, pt.x + m_Width, pt.y + m_Height);
    }

    public RectangleEx getOutlineRect(Point pt, int align)
    {
        if (align == TOPALIGN)
            return getOutlineRectTop(pt);
        else if (align == CENTERALIGN)
            return getOutlineRectCenter(pt);
        else if (align == TOPLEFTALIGN)
            return getOutlineRectTopLeft(pt);
        return null;
    }

    public RectangleEx getOutlineRectCenter(Point pt)
    {
        int w2 = m_Width / 2;
        int h2 = m_Height / 2;
        RectangleEx rc = new RectangleEx(pt.x - w2, pt.y - h2, pt.x + w2, pt.y + h2);
        // The outline grows the paint rectangle by 2 on the left and top, 6 on the right and 4 at
        // the bottom, making it 8 wider and 6 taller, the same margins getSize adds.
        rc.left -= 2;
        rc.top -= 2;
        rc.right += 6;
        rc.bottom += 4;
        return rc;
    }

    public RectangleEx getOutlineRectTop(Point pt)
    {
        int w2 = m_Width / 2;
        RectangleEx rc = new RectangleEx(pt.x - w2, pt.y, pt.x + w2, pt.y + m_Height);
        rc.left -= 2;
        rc.top -= 2;
        rc.right += 6;
        rc.bottom += 4;
        return rc;
    }


    public RectangleEx getOutlineRectTopLeft(Point pt)
    {
        RectangleEx rc = new RectangleEx(pt.x, pt.y, pt.x + m_Width, pt.y + m_Height);
        rc.left -= 2;
        rc.top -= 2;
        rc.right += 6;
        rc.bottom += 4;
        return rc;
    }

    public Dimension getSize()
    {
        final int wMargin = 8;
        final int hMargin = 6;
        return new Dimension(m_Width + wMargin, m_Height + hMargin);
    }

    /**
     * Return position x,y of character at idx. If idx is greater than number of
     * character then the last position is returned.
     */
    public Point getPos(int idx)
    {
        // With assertions disabled, a negative index passes the first line's check and comes back
        // as a negative column.
        assert (idx >= 0);

        int noLines = m_TextLines.size();
        int idxValue = idx;
        for (int i = 0; i < noLines; i++) {
            // Gives x as the column and y as the line. Each unwrapped line also uses one index for
            // its newline, while wrapped lines run on with no gap. Example: for lines "ab" and
            // "cd", index 3 maps to (0,1) unwrapped and to (1,1) wrapped.
            int len = getLine(i).m_Text.length();
            if (idxValue <= len)
                return new Point(idxValue, i);

            idxValue -= m_WordWrap ? len : (len + 1); // Include newline unless wrapped
        }

        // Indexes past the text clamp to the end of the last line; this needs at least one line,
        // which holds after any update.
        int len = getLine(noLines - 1).m_Text.length();
        return new Point(len, noLines - 1);
    }

    public Text getLine(int idx)
    {
        return m_TextLines.get(idx);
    }

    public int getNoLines()
    {
        return m_TextLines.size();
    }

    public Dimension getDimension()
    {
        return new Dimension(m_Width, m_Height);
    }

    /**
     * Starts empty, so the measuring and drawing methods see no lines until update or addText
     * runs.
     */
    List<Text> m_TextLines = new ArrayList<Text>();
    int m_Width;
    int m_Height;
    boolean m_WordWrap;
    int m_WrapWidth;

    public static final int CENTERALIGN = 1;
    public static final int TOPALIGN = 2;
    public static final int TOPLEFTALIGN = 3;

    private static final Font STANDARD_FONT = new Font("Serif", Font.PLAIN, 12);
    /**
     * A null transform is the identity, so widths are measured at the font's nominal size without
     * antialiasing or fractional metrics. These can differ from what a Graphics with other
     * rendering hints draws.
     */
    private static final FontRenderContext FRC = new FontRenderContext(null, false, false);

    Font m_Font;
    LineMetrics m_Metrics;
}
