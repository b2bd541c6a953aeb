package com.alvator.util.glyph;

/**
 * A line end inserted by wrapping; visited as a CRGlyph.
 */
public class SoftCRGlyph extends CRGlyph
{
}
