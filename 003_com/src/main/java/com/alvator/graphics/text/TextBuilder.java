package com.alvator.graphics.text;

import com.alvator.graphics.TextAlignment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A text builder contains an attributed string and renders it
 * word-wrapped to a given width, with optional first line indent,
 * alignment and line height. It also allows text to be drawn with
 * construction lines.
 */
public class TextBuilder
{
  /**
   * Does not discard built layouts; they keep the old size until a setter that clears them runs or
   * buildLayouts is called.
   */
  public void setDimension(float w, float h)
  {
    m_Width = w;
    m_Height = h;
  }

  public void setCanGrow(boolean v)
  {
    m_CanGrow = v;
    // A null m_Layouts marks the layouts stale, so the next render rebuilds them.
    m_Layouts = null;
  }

  public void setFirstLineIndent(float firstLineIndent)
  {
    m_FirstLineIndent = firstLineIndent;
    m_Layouts = null;
  }

  public void setText(String s, Font f)
  {
    m_String = new AttributedString(s);
    if (s.length() > 0) {
      m_String.addAttribute(TextAttribute.FONT, f);
    }
    m_Layouts = null;
  }
  
  public void setText(AttributedString s)
  {
    m_String = s;
    m_Layouts = null;
  }

  public void setConstructionColor(Color c)
  {
    m_ConstructionColor = c;
  }
  
  public void setLineHeight(float lineHeight)
  {
    // e.g. 240 gives 12 points. Zero keeps the spacing from ascent, descent and leading. Built
    // layouts and the actual height are not refreshed here.
    m_LineHeight = lineHeight / 20;         // units are 1/20th point
  }
  
  public float getActualHeight()
  {
    // note this value is only guaranteed to be correct after 
    // the layouts have been built
    return m_ActualHeight;
  }
  
  public int getNextCharIndex()
  {
    return m_NextCharIndex;
  }
  
  public int getLineCount()
  {
    if (m_Layouts == null) {
      return 0;
    } else {
      return m_Layouts.size();
    }
  }
  
  public void setAlignment(TextAlignment align)
  {
    // Only justification changes the layouts themselves; other alignments are applied while
    // drawing, so layouts are dropped only when switching to or from JUSTIFY.
    if (TextAlignment.JUSTIFY == m_Alignment) {
      m_Layouts = null;
    }
    m_Alignment = align;
    if (TextAlignment.JUSTIFY == align) {
      m_Layouts = null;
    }
  }
  
  public AttributedString getLine(int idx)
  {
    // Needs built layouts, otherwise m_Layouts is null and this throws. Line indices point into
    // m_String, so the copy keeps the original attributes.
    TextLine line = m_Layouts.get(idx);
    AttributedCharacterIterator it = m_String.getIterator(null,
                                                          line.beginIndex,
                                                          line.endIndex);
    return new AttributedString(it);
  }
  
  public TextLine getTextLine(int idx)
  {
    return m_Layouts.get(idx);
  }

  public AttributedString getString()
  {
    return m_String;
  }
  
  /**
   * y is the top of the first line. idx is the character index to start from; it is used only when
   * layouts must be built, and idx 0 marks the first line of the text for the indent.
   */
  public void render(Graphics2D g2, float x, float y, int idx,
                     boolean constructionLines)
  {
    if ((m_String == null) || (m_Width <= 0) || (m_Height <= 0)) {
      return;
    }
    
    if (m_Layouts == null) {
      buildLayouts(g2.getFontRenderContext(), idx);
    }

    boolean firstLine = (idx == 0);

    float localY = y;
    for (Iterator<TextLine> it = m_Layouts.iterator(); it.hasNext(); ) {
      float lineY = localY;
      float localX = x;

      // A positive indent moves the first line right; a negative one moves every later line right
      // by its size, giving a hanging indent. It is ignored when not less than the width, matching
      // buildLayouts.
      if (m_Width > m_FirstLineIndent) {
        // See if we need to adjust (indent) line start.
        if (firstLine && (m_FirstLineIndent > 0)) {
          localX += m_FirstLineIndent;
        } else if ((m_FirstLineIndent < 0) && !firstLine) {
          localX -= m_FirstLineIndent;
        }
      }

      TextLine line = it.next();
      TextLayout layout = line.layout;
      // Moves from the line top down to the baseline, where both the construction line and the
      // text are drawn.
      localY += line.layout.getAscent();

      if (constructionLines) {
        Line2D consLine = new Line2D.Float(x, localY, x + m_Width, localY);
        g2.setStroke(THIN_LINE);
        g2.setColor(m_ConstructionColor);
        g2.draw(consLine);
      }

      g2.setColor(Color.black);
      // Right and center alignment replace the indented x rather than add to it.
      if (m_Alignment == TextAlignment.RIGHT) {
        localX = x + m_Width - layout.getAdvance();
      } else if (m_Alignment == TextAlignment.CENTER) {
        localX = x + (m_Width - layout.getAdvance()) / 2;
      }

      if (! layout.isLeftToRight()) {
        localX += layout.getAdvance();
      }

      layout.draw(g2, localX, localY);

      if (m_LineHeight == 0) {
        localY += (layout.getDescent() + layout.getLeading());
      } else {
        // A set line height advances top to top, ignoring the layout's own descent and leading.
        localY = lineY + m_LineHeight;
      }
      firstLine = false;
    }
  }

  /**
   * This method breaks the string, starting at the given character
   * index, into lines that fit the specified width. Unless the text
   * can grow, no further lines are added once the specified height
   * would be exceeded.
   */
  public void buildLayouts(FontRenderContext frc, int idx)
  {
    if ((m_String == null) || (m_Width <= 0) || (m_Height <= 0)) {
      return;
    }
    
    m_NextCharIndex = idx;
    m_Layouts = new ArrayList<TextLine>();
    
    int end = m_String.getIterator().getEndIndex();    
    if (idx >= end) {
      // No text is left to lay out, and a measurer needs at least one character.
      m_ActualHeight = 0;
      return;
    }
    // The iterator keeps absolute indices, so measurer positions, beginIndex and endIndex all
    // index m_String directly.
    AttributedCharacterIterator it = m_String.getIterator(null,idx,end);
    // The shared static break iterator is cloned because the measurer sets its own text on it.
    LineBreakMeasurer lbr = new LineBreakMeasurer(it, 
                                                  (BreakIterator)BREAK_ITERATOR.clone(),
                                                  frc);
    boolean firstLine = (idx == 0);
    m_ActualHeight = 0;
    
    while (lbr.getPosition() < end) {
      // e.g. width 200 with indent 20 gives 180 for the first line; indent -20 gives 200 for the
      // first and 180 for the rest.
      float width = m_Width;      // local width; may get adjusted
      if (m_Width > m_FirstLineIndent) {
        // See if we need to adjust (indent) line start.
        if (firstLine && (m_FirstLineIndent > 0)) {
          width -= m_FirstLineIndent;
        } else if ((m_FirstLineIndent < 0) && ! firstLine) {
          width += m_FirstLineIndent;
        }
      }
      
      // figure out the begin, end (next layout) and layout
      
      TextLine line = new TextLine();
      line.beginIndex = lbr.getPosition();
      line.layout = lbr.nextLayout(width);
      
      if (m_Alignment == TextAlignment.JUSTIFY) {
        // The last line of the text is left unjustified.
        if (lbr.getPosition() < end) {
          line.layout = line.layout.getJustifiedLayout(width);
        }
      } 
      line.endIndex = lbr.getPosition();

      TextLayout layout = line.layout;
      float ascent = layout.getAscent();
      if (! m_CanGrow) {
        // stop once the next line would exceed the height
        if ((m_ActualHeight + ascent) > m_Height) {
          break;
        }
      }
      
      // Advanced only for accepted lines, so a caller can continue the rest elsewhere by passing
      // this index back. If the first line does not fit, no lines are kept and it stays at idx.
      m_NextCharIndex = line.endIndex;
      if (m_LineHeight == 0) {
        m_ActualHeight += ascent + layout.getDescent();
        m_ActualHeight += layout.getLeading();
      } else {
        m_ActualHeight += m_LineHeight;
      }
      
      m_Layouts.add(line);
      firstLine = false;
    }
  }
  
  private float                 m_Width;              // given width
  private float                 m_Height;             // given height
  private boolean               m_CanGrow;            // if true, ignore height
  private AttributedString      m_String;             // the text
  private List<TextLine>        m_Layouts;            // computed layouts
  private float                 m_FirstLineIndent;    // indent (+/-) for first line
  private TextAlignment         m_Alignment = TextAlignment.LEFT; // default
  private Color                 m_ConstructionColor = CONSTRUCTION;
  private float                 m_ActualHeight;       // actual height laid out
  private int                   m_NextCharIndex;      // index after the last char laid out
  private float                 m_LineHeight;         // height in points
  
  /**
   * Width 0 draws the thinnest line the device can show.
   */
  private final static Stroke     THIN_LINE = new BasicStroke(0);
  private final static Color      CONSTRUCTION = Color.lightGray;
  private final static BreakIterator BREAK_ITERATOR = BreakIterator.getLineInstance();
}
