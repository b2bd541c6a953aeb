/*
 * Space glyph whose width and height come straight from the inherited Dimension. accept calls the
 * visitor's space hook first and passes on to the Glyph handling only when that hook returns true.
 */
package com.alvator.util.glyph;

public class SpaceGlyph extends Glyph
{
  public SpaceGlyph()
  {
  }

  public void accept(GlyphVisitor v)
  {
    if (v.visitSpaceGlyph(this))
    {
      super.accept(v);
    }
  }

  public int getWidth()
  {
    return m_Dimension.width;
  }

  public int getHeight()
  {
    return m_Dimension.height;
  }

  /**
   * These setters write the shared Dimension in place, so the getters reflect them at once.
   */
  protected void setWidth(int w)
  {
    m_Dimension.width = w;
  }

  protected void setHeight(int h)
  {
    m_Dimension.height = h;
  }
}
