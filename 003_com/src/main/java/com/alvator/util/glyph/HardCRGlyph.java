package com.alvator.util.glyph;

/**
 * A line end from the text itself. It is visited as a hard return only, not as a CRGlyph, so
 * that the wrappers and strippers never take it for one of their own soft returns.
 */
public class HardCRGlyph extends CRGlyph
{
	@Override
	public void accept(GlyphVisitor v)
	{
		if (v.visitHardCRGlyph(this) && m_Next != null)
			m_Next.accept(v);
	}
}
