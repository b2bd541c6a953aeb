package com.alvator.util.glyph;

/**
 * Base of the column and page breaks. A break also starts a new line.
 */
public class BreakGlyph extends Glyph
{
	/**
	 * Returns the height of the tallest glyph after this one, up to the next line end or break.
	 */
	public int getNextLineHeight()
	{
		Glyph g = m_Next;
		int height = 0;
		while (g != null && !(g instanceof CRGlyph) && !(g instanceof BreakGlyph))
		{
			height = Math.max(height, g.getDimension().height);
			g = g.m_Next;
		}
		return height;
	}
}
