/*
 * A line-start glyph. getNextLineHeight scans forward to the next CRGlyph and returns the tallest
 * glyph height it passes, or 0 if the line is empty.
 */
package com.alvator.util.glyph;

public class CRGlyph extends Glyph
{
	@Override
	public void accept(GlyphVisitor v)
	{
		if (v.visitCRGlyph(this))
			super.accept(v);
	}

	public int getNextLineHeight()
	{
		Glyph g = m_Next;
		int height = 0;
		while (g != null && !(g instanceof CRGlyph))
		{
			int gy = g.getDimension().height;
			if (gy > height)
				height = gy;
			g = g.m_Next;
		}
		return height;
	}
}
