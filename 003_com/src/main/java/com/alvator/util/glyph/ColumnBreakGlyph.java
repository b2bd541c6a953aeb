package com.alvator.util.glyph;

/**
 * Glyph marking a break into the next column.
 */
class ColumnBreakGlyph extends BreakGlyph
{
	/**
	 * When the visitor returns false, the walk stops at this glyph.
	 */
	@Override
	public void accept(GlyphVisitor v)
	{
		if (v.visitColumnBreakGlyph(this))
			super.accept(v);
	}
}
