/*
 * Page break marker; a false return from its visitor hook stops further handling.
 */
package com.alvator.util.glyph;

public class PageBreakGlyph extends BreakGlyph
{
  public PageBreakGlyph()
  {
  }

  public void accept(GlyphVisitor v)
  {
    if (v.visitPageBreakGlyph(this))
    {
      super.accept(v);
    }
  }
}
