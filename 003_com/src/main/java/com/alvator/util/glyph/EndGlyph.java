/*
 * Glyph that ends a chain; its visitor decides whether the traversal goes past it.
 */
package com.alvator.util.glyph;

public class EndGlyph extends Glyph
{
	@Override
	public void accept(GlyphVisitor v)
	{
		if (v.visitEndGlyph(this))
			super.accept(v);
	}
}
