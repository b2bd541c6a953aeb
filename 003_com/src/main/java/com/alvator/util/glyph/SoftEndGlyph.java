/*
 * Package-private end variant; its own hook runs before the EndGlyph handling.
 */
package com.alvator.util.glyph;

class SoftEndGlyph extends EndGlyph
{
  SoftEndGlyph()
  {
  }

  public void accept(GlyphVisitor v)
  {
    if (v.visitSoftEndGlyph(this))
    {
      super.accept(v);
    }
  }
}
