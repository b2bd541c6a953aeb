/*
 * Glyph for one character, whose width and height are stored in the inherited dimension. The
 * visitor handles it first, and the visit continues down the chain only when the visitor returns
 * true.
 */
package com.alvator.util.glyph;

public class CharGlyph extends Glyph
{
	public CharGlyph(char c)
	{
		m_Char = c;
	}

	@Override
	public void accept(GlyphVisitor v)
	{
		if (v.visitCharGlyph(this))
			super.accept(v);
	}

	public char getChar()
	{
		return m_Char;
	}

	public int getWidth()
	{
		return m_Dimension.width;
	}

	public int getHeight()
	{
		return m_Dimension.height;
	}

	protected void setWidth(int w)
	{
		m_Dimension.width = w;
	}

	protected void setHeight(int h)
	{
		m_Dimension.height = h;
	}

	protected char m_Char;

}
