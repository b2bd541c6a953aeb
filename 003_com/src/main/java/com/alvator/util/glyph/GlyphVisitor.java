package com.alvator.util.glyph;

/**
 * Visits a glyph chain through Glyph.accept. Returning false stops the walk at that glyph.
 */
public interface GlyphVisitor
{
	boolean visitCharGlyph(CharGlyph g);

	boolean visitSpaceGlyph(SpaceGlyph g);

	boolean visitColorGlyph(ColorGlyph g);

	boolean visitCRGlyph(CRGlyph g);

	boolean visitHardCRGlyph(HardCRGlyph g);

	boolean visitColumnBreakGlyph(ColumnBreakGlyph g);

	boolean visitPageBreakGlyph(PageBreakGlyph g);

	boolean visitFontGlyph(FontGlyph g);

	boolean visitSelectOnGlyph(SelectOnGlyph g);

	boolean visitSelectOffGlyph(SelectOffGlyph g);

	boolean visitEndGlyph(EndGlyph g);

	boolean visitSoftEndGlyph(SoftEndGlyph g);
}
