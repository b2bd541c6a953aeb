/*
 * Removes every glyph that is an instance of the given class while a visitor walks the chain, and
 * always returns true so the walk continues. Hard CR and end glyphs are never removed, even when
 * they match.
 */
package com.alvator.util.glyph;

public class GlyphStripper implements GlyphVisitor
{
  public GlyphStripper(Class<?> cls)
  {
    m_Class = cls;
  }

  public boolean visitCharGlyph(CharGlyph g)
  {
    strip(g);
    return true;
  }

  public boolean visitSpaceGlyph(SpaceGlyph g)
  {
    strip(g);
    return true;
  }

  public boolean visitColorGlyph(ColorGlyph g)
  {
    strip(g);
    return true;
  }

  public boolean visitCRGlyph(CRGlyph g)
  {
    strip(g);
    return true;
  }

  /**
   * This kind is left in place whatever class was given.
   */
  public boolean visitHardCRGlyph(HardCRGlyph g)
  {
    return true;
  }

  public boolean visitFontGlyph(FontGlyph g)
  {
    strip(g);
    return true;
  }

  public boolean visitSelectOnGlyph(SelectOnGlyph g)
  {
    strip(g);
    return true;
  }

  public boolean visitSelectOffGlyph(SelectOffGlyph g)
  {
    strip(g);
    return true;
  }

  public boolean visitEndGlyph(EndGlyph g)
  {
    return true;
  }

  public boolean visitColumnBreakGlyph(ColumnBreakGlyph g)
  {
    strip(g);
    return true;
  }

  public boolean visitSoftEndGlyph(SoftEndGlyph g)
  {
    strip(g);
    return true;
  }

  public boolean visitPageBreakGlyph(PageBreakGlyph g)
  {
    strip(g);
    return true;
  }

  protected void strip(Glyph g)
  {
    // isInstance also matches subclasses; e.g. passing CRGlyph.class also removes SoftCRGlyph
    // instances, which arrive through visitCRGlyph.
    if(m_Class.isInstance(g)){
      g.remove();
    }
  }

  Class<?> m_Class;
}
