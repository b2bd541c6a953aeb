/*
 * Glyph carrying a font change, passed to visitors and then onward when they return true.
 */
package com.alvator.util.glyph;

import java.awt.Font;

public class FontGlyph extends Glyph
{
	public FontGlyph(Font f)
	{
		m_Font = f;
	}

	@Override
	public void accept(GlyphVisitor v)
	{
		if (v.visitFontGlyph(this))
			super.accept(v);
	}

	public Font getFont()
	{
		return m_Font;
	}

	protected Font m_Font;

}
