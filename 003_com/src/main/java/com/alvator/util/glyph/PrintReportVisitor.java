/*
 * Writes a text trace of a glyph walk to Test.txt in the working directory. Each glyph gets one
 * line naming its kind, and character glyphs also show their character. Every visit returns true,
 * so the walk is never cut short. Output is flushed and the file closed only when an end glyph is
 * visited.
 */
package com.alvator.util.glyph;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class PrintReportVisitor implements GlyphVisitor
{
  public PrintReportVisitor() throws IOException
  {
    // Creating the stream replaces any existing Test.txt; if the file cannot be opened, the
    // IOException comes out of this constructor.
    m_PrintWriter = new PrintWriter(new FileOutputStream("Test.txt"));
  }

  public boolean visitCharGlyph(CharGlyph g)
  {
    m_PrintWriter.println("CharGlyph " + g.getChar());
    return true;
  }

  public boolean visitSpaceGlyph(SpaceGlyph g)
  {
    m_PrintWriter.println("SpaceGlyph ");
    return true;
  }

  public boolean visitColorGlyph(ColorGlyph g)
  {
    m_PrintWriter.println("ColorGlyph ");
    return true;
  }

  public boolean visitCRGlyph(CRGlyph g)
  {
    // Soft breaks come through this CR hook, and only this subtype check tells them apart in the
    // report.
    if (g instanceof SoftCRGlyph)
    {
      m_PrintWriter.println("SoftCRGlyph ");
    }
    else
    {
      m_PrintWriter.println("CRGlyph ");
    }
    return true;
  }

  public boolean visitHardCRGlyph(HardCRGlyph g)
  {
    m_PrintWriter.println("HardCRGlyph ");
    return true;
  }

  public boolean visitFontGlyph(FontGlyph g)
  {
    m_PrintWriter.println("FontGlyph ");
    return true;
  }

  public boolean visitSelectOnGlyph(SelectOnGlyph g)
  {
    m_PrintWriter.println("SelectOnGlyph ");
    return true;
  }

  public boolean visitSelectOffGlyph(SelectOffGlyph g)
  {
    m_PrintWriter.println("SelectOffGlyph ");
    return true;
  }

  public boolean visitEndGlyph(EndGlyph g)
  {
    m_PrintWriter.println("EndGlyph ");
    // After the close, this visitor can trace just one walk; a closed PrintWriter drops further
    // println output without throwing.
    m_PrintWriter.flush();
    m_PrintWriter.close();
    return true;
  }

  public boolean visitPageBreakGlyph(PageBreakGlyph g)
  {
    m_PrintWriter.println("PageBreakGlyph ");
    return true;
  }

  public boolean visitColumnBreakGlyph(ColumnBreakGlyph g)
  {
    m_PrintWriter.println("ColumnBreakGlyph ");
    return true;
  }

  public boolean visitSoftEndGlyph(SoftEndGlyph g)
  {
    m_PrintWriter.println("SoftEndGlyph ");
    return true;
  }

  PrintWriter m_PrintWriter;
}
