/*
 * Selection-on marker; its handling continues only when visitSelectOnGlyph returns true.
 */
package com.alvator.util.glyph;

public class SelectOnGlyph extends Glyph
{
  public SelectOnGlyph()
  {
  }

  public void accept(GlyphVisitor v)
  {
    if (v.visitSelectOnGlyph(this))
    {
      super.accept(v);
    }
  }
}
