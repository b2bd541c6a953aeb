/*
 * Glyph carrying a colour change. When the visitor returns true, the visit is passed on to the
 * next glyph.
 */
package com.alvator.util.glyph;

import java.awt.Color;

public class ColorGlyph extends Glyph
{
	public ColorGlyph(Color c)
	{
		m_Color = c;
	}

	@Override
	public void accept(GlyphVisitor v)
	{
		if (v.visitColorGlyph(this))
			super.accept(v);
	}

	public Color getColor()
	{
		return m_Color;
	}

	protected Color m_Color;

}
