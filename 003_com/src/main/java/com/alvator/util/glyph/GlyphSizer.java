/*
 * Gives each character and space glyph a width and the current font's line height as a visitor
 * walks the glyph chain. Font glyphs switch the font on the shared Graphics, and the metrics,
 * height and space width are re-read from it. Each glyph is therefore sized with whatever font
 * glyph was visited last before it. Other glyph kinds get no size, and every visit returns true so
 * the walk goes on.
 */
package com.alvator.util.glyph;

import java.awt.FontMetrics;
import java.awt.Graphics;

public class GlyphSizer implements GlyphVisitor
{
  public GlyphSizer(Graphics g)
  {
    m_Graphics = g;
    m_FontMetrics = g.getFontMetrics();
    m_Height = m_FontMetrics.getHeight();
    m_SpaceWidth = m_FontMetrics.stringWidth(" ");
  }

  public boolean visitCharGlyph(CharGlyph g)
  {
    // The character is measured as a one-character string, and the next line raises small results;
    // e.g. a measured width of 3 is stored as 5.
    int w = m_FontMetrics.stringWidth(new StringBuffer(1).append(g.getChar()).toString());
    w = Math.max(5, w);  // Minium Size
    g.setDimension(w, m_Height);
    return true;
  }

  public boolean visitSpaceGlyph(SpaceGlyph g)
  {
    g.setDimension(m_SpaceWidth, m_Height);
    return true;
  }

  public boolean visitColorGlyph(ColorGlyph g)
  {
    return true;
  }

  public boolean visitCRGlyph(CRGlyph g)
  {
    return true;
  }

  public boolean visitHardCRGlyph(HardCRGlyph g)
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

  public boolean visitSoftEndGlyph(SoftEndGlyph g)
  {
    return true;
  }

  public boolean visitFontGlyph(FontGlyph g)
  {
    // This changes the font on the Graphics object passed to the constructor, so that object still
    // holds the last font after the walk.
    m_Graphics.setFont(g.getFont());
    m_FontMetrics = m_Graphics.getFontMetrics();
    m_Height = m_FontMetrics.getHeight();
    m_SpaceWidth = m_FontMetrics.stringWidth(" ");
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

  Graphics m_Graphics;
  FontMetrics m_FontMetrics;
  int m_Height;
  int m_SpaceWidth;
}
