/*
 * Inserts SoftCRGlyph breaks into a glyph chain so that lines stay narrower than m_Width. It keeps
 * the running x of the current line and the last space seen on it. When a character would reach
 * the width, the break goes after that space (word wrap), or directly before the character if
 * there is none. CR and hard CR glyphs reset both values. Widths are read through getDimension, so
 * glyphs must already be sized, e.g. by GlyphSizer.
 */
package com.alvator.util.glyph;

public class GlyphWrapper implements GlyphVisitor
{
  public GlyphWrapper(int width)
  {
    m_Width = width;
  }

  public boolean visitCharGlyph(CharGlyph g)
  {
    int gx = g.getDimension().width;
    // The test is strictly less-than; with width 100, x at 90 and a glyph of 10, the glyph does
    // not fit.
    if (m_CurrentX + gx < m_Width)
    {
      m_CurrentX += gx;
    }
    else
    { // Run off end
      if (m_LastSpace == null)
      { // No place to wrap
        // insert Soft break here.
        Glyph cr = new SoftCRGlyph();
        cr.addBefore(g);
        // The character opens the new line, so x becomes just its width.
        m_CurrentX = gx;
      }
      else
      { // Wrap
        Glyph cr = new SoftCRGlyph();
        cr.addAfter(m_LastSpace);
        m_CurrentX = 0;
        // This re-measures the carried word, summing widths from the new break up to g; e.g.
        // carried letters of 8 and 7 plus g at 9 give 24 plus the break's own width.
        for (Glyph iter = cr; iter != g; iter = iter.m_Next)
        {
          m_CurrentX += iter.getDimension().width;
        }
        m_CurrentX += gx;
        m_LastSpace = null;
      }
    }
    return true;
  }

  public boolean visitSpaceGlyph(SpaceGlyph g)
  {
    // The space is recorded before the width check, so a space that itself wraps still serves as
    // the wrap point for later characters.
    m_LastSpace = g;
    int gx = g.getDimension().width;
    if (m_CurrentX + gx < m_Width)
    {
      m_CurrentX += gx;
    }
    else
    { // Wrap space
      // The break follows the space, so the space ends the full line and the next line starts at x
      // = 0.
      Glyph cr = new SoftCRGlyph();
      cr.addAfter(g);
      m_CurrentX = 0;
    }
    return true;
  }

  public boolean visitColorGlyph(ColorGlyph g)
  {
    return true;
  }

  public boolean visitCRGlyph(CRGlyph g)
  {
    m_LastSpace = null;
    m_CurrentX = 0;
    return true;
  }

  public boolean visitHardCRGlyph(HardCRGlyph g)
  {
    m_LastSpace = null;
    m_CurrentX = 0;
    return true;
  }

  public boolean visitFontGlyph(FontGlyph g)
  {
    return true;
  }

  public boolean visitSelectOnGlyph(SelectOnGlyph g)
  {
    return true;
  }

  public boolean visitSelectOffGlyph(SelectOffGlyph g)
  {
    return true;
  }

  public boolean visitEndGlyph(EndGlyph g)
  {
    return true;
  }

  public boolean visitSoftEndGlyph(SoftEndGlyph g)
  {
    return true;
  }

  public boolean visitPageBreakGlyph(PageBreakGlyph g)
  {
    return true;
  }

  public boolean visitColumnBreakGlyph(ColumnBreakGlyph g)
  {
    return true;
  }

  public void setWidth(int width)
  {
    m_Width = width;
  }

  public int getWidth()
  {
    return m_Width;
  }

  public int getCurrentWidth()
  {
    return m_Width;
  }

  public void setCurrentWidth(int width)
  {
    m_Width = width;
  }

  int m_Width;
  /**
   * m_CurrentX is the x reached on the current line; m_LastSpace is the latest space since the
   * last break, or null.
   */
  int m_CurrentX;
  Glyph m_LastSpace;
}
