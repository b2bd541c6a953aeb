/*
 * Walks a glyph chain as a visitor and inserts break glyphs so that the text fits a series of
 * rectangles. Each rectangle's width decides where lines wrap, and its height decides when the
 * text moves to the next rectangle. When a line fills, the break goes after the last space seen,
 * or before the current character if there was none. columnBreak then returns a ColumnBreakGlyph,
 * a SoftEndGlyph when no rectangle is left, or null, in which case a plain SoftCRGlyph is used.
 */
package com.alvator.util.glyph;

import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Dimension;

/**
 * Breaks text glyph into columns.
 */
public final class ColumnGlyphWrapper extends GlyphWrapper
{

	public ColumnGlyphWrapper(RectangleEx[] rectangles)
	{
		super(0);
		setRectangles(rectangles);
		setNextDimensionValues();
	}

	@Override
	public boolean visitSpaceGlyph(SpaceGlyph g)
	{
		Dimension sz = g.getDimension();
		if (m_MaxHeight < sz.height)
			m_MaxHeight = sz.height;
		int gx = sz.width;
		m_LastSpace = g; // save pointer to last space
		// The strict comparison makes a glyph wrap when it would exactly reach the width. With
		// width 100, x 90 and a glyph 10 wide, 100 is not below 100, so the line breaks.
		if (m_CurrentX + gx < m_Width)
			m_CurrentX += gx;
		else
		{
			Glyph cr = columnBreak(g);
			if (cr == null)
				cr = new SoftCRGlyph();
			cr.addAfter(g); // break line after space!
			m_CurrentX = 0;
		}
		return true;
	}

	@Override
	public boolean visitCharGlyph(CharGlyph g)
	{
		Dimension sz = g.getDimension();
		if (m_MaxHeight < sz.height)
			m_MaxHeight = sz.height;
		int gx = sz.width;
		if (m_CurrentX + gx < m_Width)
			m_CurrentX += gx;
		else
		{
			// Line break:
			Glyph cr = columnBreak(g);
			// With no space on the line, the break goes before this character, and the new line
			// starts with it at x equal to its width.
			if (m_LastSpace == null) // one very, very long word!?!
			{
				if (cr == null)
					cr = new SoftCRGlyph();
				cr.addBefore(g);
				m_CurrentX = gx;
			}
			else
			{
				if (cr == null)
					cr = new SoftCRGlyph();
				cr.addAfter(m_LastSpace);
				m_CurrentX = 0;
				// Recomputes x by summing the widths from the inserted break up to g, which is the
				// word fragment moved to the new line. For fragment widths 7 and 8 and g of 9, x
				// becomes 24 plus the break's own width.
				Glyph i = cr;
				while (i != g)
				{
					m_CurrentX += i.getDimension().width;
					i = i.m_Next;
				}
				m_CurrentX += gx;

				// Clears the last space so a second overflow in the same word breaks before the
				// character instead.
				m_LastSpace = null;
			}
		}
		return true;
	}

	/**
	 * Walks backwards from g to the nearest ColumnBreakGlyph at or before it, or to the chain
	 * head, and returns that glyph's height.
	 */
	public int getTopLineHeight(Glyph g)
	{
		Glyph iter = g;
		while (true)
		{
			Glyph i = iter.m_Prev; 
			assert (i != g);
			if ((iter instanceof ColumnBreakGlyph) || i == null)
				break;
			iter = i; 
		}
		return iter.getDimension().height;
	}

	/**
	 * Breaks the column.
	 */
	public Glyph columnBreak(Glyph g)
	{
		// m_MaxHeight is cleared only when a new rectangle starts, so each line adds the tallest
		// glyph seen so far in this rectangle. With height 50, used 40 and max 12, the total of 52
		// moves the text on.
		m_CurrentHeight += m_MaxHeight;
		if (m_CurrentHeight + getTopLineHeight(g) >= m_Height)
		{
			if (!setNextDimensionValues())
				return new SoftEndGlyph();

			m_MaxHeight = 0;
			m_CurrentHeight = 0;
			return new ColumnBreakGlyph();
		}
		return null;
	}

	/**
	 * Moves on to the next rectangle; returns false and resets when none is left.
	 */
	final public boolean setNextDimensionValues()
	{
		// The constructor calls this once, so the first rectangle is already loaded and the index
		// stands at 1.
		if (indexRect < m_Rectangles.length)
		{
			RectangleEx rx = m_Rectangles[indexRect];
			setHeight(rx.height());
			setWidth(rx.width());
			indexRect++;
			return true;
		}
		else
		{
			reset();
			return false;
		}
	}

	@Override
	public boolean visitCRGlyph(CRGlyph g)
	{
		m_LastSpace = null;
		m_CurrentX = 0;
		return true;
	}

	@Override
	public boolean visitHardCRGlyph(HardCRGlyph g)
	{
		m_LastSpace = null; // invalidate soft wrap opportunity
		m_CurrentX = 0;
		Glyph cr = columnBreak(g);
		if (cr != null)
			cr.addAfter(g); // after the hard return!
		return true;
	}

	@Override
	public boolean visitColumnBreakGlyph(ColumnBreakGlyph g)
	{
		return true;
	}

	@Override
	public boolean visitEndGlyph(EndGlyph g)
	{
		// Returning false stops the traversal at the end glyph.
		reset();
		return false;
	}

	public int getHeight()
	{
		return m_Height;
	}

	final public void setHeight(int i)
	{
		m_Height = i;
	}

	final public void setRectangles(RectangleEx[] rects)
	{
		// Copies the references into a new array, so later changes to the caller's array do not
		// affect the wrapper.
		m_Rectangles = new RectangleEx[rects.length];
		for (int i = 0; i < m_Rectangles.length; i++)
			m_Rectangles[i] = rects[i];
	}

	/**
	 * Only the rectangle index and height counters are cleared; x, width and the last-space
	 * pointer keep their values.
	 */
	public void reset()
	{
		indexRect = 0;
		m_Height = 0;
		m_MaxHeight = 0;
		m_CurrentHeight = 0;
	}

	private int indexRect = 0;
	private int m_Height = 0;
	private int m_MaxHeight = 0;
	private int m_CurrentHeight = 0;
	private RectangleEx[] m_Rectangles;
}
