package com.alvator.util.glyph;

import com.alvator.awt.Alignment;
import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Draws a glyph chain on a Graphics as a visitor. Characters and spaces collect in a buffer that
 * is drawn as one run at the cache point whenever a line, colour, font, selection, column or end
 * glyph arrives. Built from a point, it draws with no alignment offset or bottom limit. Built from
 * rectangles, each ColumnBreakGlyph moves on to the next rectangle, and each run is offset by the
 * alignment and skipped below the rectangle's bottom.
 */
public final class GlyphPen implements GlyphVisitor, Alignment 
{
	public GlyphPen(Graphics g, Point pt)
	{
		m_Graphics = g;
		m_StartPoint = pt;
		// Current and cache points are separate Point objects, so advancing the pen never moves
		// the start point.
		m_CurrentPoint = new Point(m_StartPoint.x, m_StartPoint.y);
		m_CachePoint = new Point(m_StartPoint.x, m_StartPoint.y);

		m_Graphics.setColor(SELECTIONOFF);
	}

	public GlyphPen(Graphics g, RectangleEx[] rects)
	{
		m_Graphics = g;
		m_Rectangles = new RectangleEx[rects.length];
		for (int i = 0; i < m_Rectangles.length; i++)
			m_Rectangles[i] = rects[i];
		// The first rectangle sets the start points, so rects must hold at least one rectangle.
		setPoints(rects[0]);
		m_Graphics.setColor(SELECTIONOFF);
	}

	public void setPoints(RectangleEx rc)
	{
		m_StartPoint = rc.leftTop();
		m_CurrentPoint = rc.leftTop();
		m_CachePoint = rc.leftTop();
	}

	@Override
	public boolean visitCharGlyph(CharGlyph g)
	{
		m_StringBuffer.append(g.getChar());
		m_CurrentPoint.x += g.getWidth();
		return true;
	}

	@Override
	public boolean visitSpaceGlyph(SpaceGlyph g)
	{
		m_StringBuffer.append(' ');
		m_CurrentPoint.x += g.getWidth();
		return true;
	}

	@Override
	public boolean visitColorGlyph(ColorGlyph g)
	{
		flush();
		m_Graphics.setColor(g.getColor());
		return true;
	}

	@Override
	public boolean visitCRGlyph(CRGlyph g)
	{
		// The current point moves before flush, because flush draws the pending run at the cache
		// point and then copies the new line position into it.
		m_CurrentPoint.x = m_StartPoint.x;
		m_CurrentPoint.y += g.getNextLineHeight();
		flush();
		return true;
	}

	@Override
	public boolean visitHardCRGlyph(HardCRGlyph g)
	{
		m_CurrentPoint.x = m_StartPoint.x;
		m_CurrentPoint.y += g.getNextLineHeight();
		flush();
		return true;
	}

	@Override
	public boolean visitColumnBreakGlyph(ColumnBreakGlyph g)
	{
		// Flushing before the index advances makes the pending run use the old rectangle for
		// alignment and clipping.
		flush();
		m_IndexOfRects++;
		// Returning false when there are no rectangles or none are left stops the traversal.
		if (m_Rectangles == null || m_IndexOfRects >= m_Rectangles.length)
			return false;
		RectangleEx rc = m_Rectangles[m_IndexOfRects];
		setPoints(rc);
		m_CurrentPoint.y += g.getNextLineHeight();
		// The cache point follows the first line's baseline, so the next run starts there.
		m_CachePoint.y = m_CurrentPoint.y;
		return true;
	}
	
	@Override 
	public boolean visitPageBreakGlyph(PageBreakGlyph g)
	{
		return true;
	}	

	@Override
	public boolean visitFontGlyph(FontGlyph g)
	{
		// Flushing first measures and draws the pending run with the font that was in effect for
		// it.
		flush();
		m_Graphics.setFont(g.getFont());
		return true;
	}

	@Override
	public boolean visitSelectOnGlyph(SelectOnGlyph g)
	{
		flush();
		m_Graphics.setColor(SELECTIONON);
		return true;
	}

	@Override
	public boolean visitSelectOffGlyph(SelectOffGlyph g)
	{
		flush();
		m_Graphics.setColor(SELECTIONOFF);
		return true;
	}

	@Override
	public boolean visitEndGlyph(EndGlyph g)
	{
		flush();
		// Flushes the last run and rewinds to the first rectangle; traversal goes on because true
		// is returned.
		reset();
		return true;
	}
	
	@Override
	public boolean visitSoftEndGlyph(SoftEndGlyph g)
	{
		flush();
		reset();
		return true;
	}

	protected int strLen(String str)
	{
		// Measures with the Graphics' current font, which the latest FontGlyph set.
		Font ft = m_Graphics.getFont();
		FontMetrics fontMetrics = m_Graphics.getFontMetrics(ft);
		return fontMetrics.stringWidth(str);
	}

	protected void reset()
	{
		m_IndexOfRects = 0;
	}

	/**
	 * Alignment 2 shifts the run by all the free width and 4 by half of it, while any other value
	 * gives no shift. With a width of 200 and text 80 wide, 4 gives 60.
	 */
	protected int getWidthOffset(String text, int rectWidth)
	{
		int len = rectWidth - strLen(text);
		if (m_Alignment == 2)
		{
			return len;
		}
		else if (m_Alignment == 4)
		{
			return len / 2;
		}
		return 0;
	}

	/**
	 * Flush stack to screen.
	 */
	public void flush()
	{
		RectangleEx r = m_Rectangles == null ? null : m_Rectangles[m_IndexOfRects];
		int offset = r == null ? 0 : getWidthOffset(m_StringBuffer.toString(), r.width());

		// Empty runs are not drawn, nor are runs whose y is not above the rectangle's bottom. The
		// buffer is cleared whether or not the run was drawn.
		if (m_StringBuffer.length() > 0 && (r == null || m_CachePoint.y < r.bottom))
		{
			m_Graphics.drawString(m_StringBuffer.toString(), m_CachePoint.x + offset, m_CachePoint.y);
		}
		m_StringBuffer = new StringBuffer();
		m_CachePoint.x = m_CurrentPoint.x;
		m_CachePoint.y = m_CurrentPoint.y;
	}

	/**
	 * Starts at 4, so runs in rectangles are centred by default.
	 */
	private int m_Alignment = 4;
	private int m_IndexOfRects;
	private Graphics m_Graphics;
	private Point m_StartPoint;
	private Point m_CurrentPoint;
	private Point m_CachePoint;// point of the current string of draw
	private StringBuffer m_StringBuffer = new StringBuffer();
	private RectangleEx[] m_Rectangles;
	final static Color SELECTIONON = Color.blue;
	final static Color SELECTIONOFF = Color.black;
}
