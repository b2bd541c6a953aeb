/*
 * Selection-off marker; its handling continues only when visitSelectOffGlyph returns true.
 */
package com.alvator.util.glyph;

public class SelectOffGlyph extends Glyph
{
  public SelectOffGlyph()
  {
  }

  public void accept(GlyphVisitor v)
  {
    if (v.visitSelectOffGlyph(this))
    {
      super.accept(v);
    }
  }
}
