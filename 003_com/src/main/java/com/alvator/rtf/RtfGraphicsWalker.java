/*
 * Lays out styled text into a rectangle line by line, moving a vertical pen down as each line is
 * placed, and uses the m_ACS, m_X, m_Y and m_Bottom fields it shares with its base class.
 * renderACS consumes the collected text, then clears it for the next call. With the test flag set,
 * lines are measured and the pen still moves, but nothing is drawn.
 */
package com.alvator.rtf;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 *  This walks the RTF output and generates the graphics object.
 */
public class RtfGraphicsWalker extends RtfWalker
{
   /**
    *  Constructor.
    */
   public RtfGraphicsWalker(Rectangle2D rc, Graphics2D g)
   {
      this(rc, g, false);
   }

   /**
    *  Constructor.
    */
   public RtfGraphicsWalker(Rectangle2D rc, Graphics2D g, boolean test)
   {
      m_Rectangle = rc;
      m_Graphics = g;
      m_Test = test;
      // The pen starts at the top-left corner of the rectangle.
      m_X = (float)rc.getX();
      m_Y = (float)rc.getY();
      m_Bottom = m_Y;
   }

   @Override
   protected void renderACS()
   {
      FontRenderContext frc = m_Graphics.getFontRenderContext();
      if (m_ACS.getChunkCount() > 0)
      {
         boolean firstLine = true;
         LineBreakMeasurer lbm = new LineBreakMeasurer(m_ACS.getIterator(), frc);
         int end = m_ACS.getEndIndex();
         while (lbm.getPosition() < end)
         {
            // Settings come from the chunk at the line's first character, so a line spanning
            // several chunks takes its alignment and spacing from the first one.
            ACS.Chunk ch = m_ACS.getChunkForIndex(lbm.getPosition());
            String align = (String)ch.values.get(ACI.ALIGNMENT);
            Float just = (Float)ch.values.get(TextAttribute.JUSTIFICATION);
            Integer lineSpacing = (Integer)ch.values.get(ACI.LINE_SPACING);
            Integer firstLineIndent = (Integer)ch.values.get(ACI.FIRST_LINE_INDENT);

            float x = m_X;
            float width = (float)m_Rectangle.getWidth();
            if (firstLine && (firstLineIndent != null))
            {
               // Indent and spacing values are divided by 20, so an indent of 720 becomes 36. An
               // indent wider than the rectangle is dropped.
               float indent = firstLineIndent.intValue() / 20f;
               if (indent > width)
               {
                  indent = 0;
               }
               width -= indent;
               x += indent;
            }

            TextLayout layout = lbm.nextLayout(width);
            // Only lines that do not end the text are justified, so the last line keeps its
            // natural width.
            if (TextAttribute.JUSTIFICATION_FULL.equals(just) && (lbm.getPosition() < end))
            {
               layout = layout.getJustifiedLayout(width);
            }

            // Centering splits the spare width: width 200 and advance 150 shift x by 25.
            if (ACI.ALIGNMENT_CENTER.equals(align))
            {
               x += (width - layout.getAdvance()) / 2f;
            }
            else if (ACI.ALIGNMENT_RIGHT.equals(align))
            {
               x += width - layout.getAdvance();
            }

            if (lineSpacing == null)
            {
               // Without a spacing value the baseline sits one ascent below the pen, and the pen
               // then moves past the descent and leading.
               m_Bottom = m_Y + layout.getAscent();
               if (!m_Test)
               {
                  layout.draw(m_Graphics, x, m_Bottom);
               }
               m_Bottom += layout.getDescent();
               m_Y = m_Bottom + layout.getLeading();
            }
            else
            {
               // The baseline goes the value's magnitude below the pen, so -240 and 240 both give
               // 12, and the pen moves to that baseline.
               float sl = lineSpacing.intValue() / 20f;
               if (sl < 0)
               {
                  m_Bottom = m_Y - sl;
               }
               else
               {
                  m_Bottom = m_Y + sl;
               }
               if (!m_Test)
               {
                  layout.draw(m_Graphics, x, m_Bottom);
               }
               m_Y = m_Bottom;
            }

            firstLine = false;
         }
      }
      else
      {
         // add a space to get at least the line spacing
         Map<AttributedCharacterIterator.Attribute, Object> map = convertMap();
         // A single space gives a layout to measure, so an empty paragraph still takes up one line
         // of height.
         m_ACS.add(" ", map);
         Integer lineSpacing = (Integer)map.get(ACI.LINE_SPACING);
         if (lineSpacing == null)
         {
            TextLayout layout = new TextLayout(m_ACS.getIterator(), frc);
            m_Y += layout.getAscent() + layout.getDescent() + layout.getLeading();
         }
         else
         {
            float sl = lineSpacing.intValue() / 20f;
            if (sl < 0)
            {
               // fixed line spacing
               m_Y -= sl;
            }
            else
            {
               // line spacing at least this amount; otherwise auto
               TextLayout layout = new TextLayout(m_ACS.getIterator(), frc);
               float height = layout.getAscent() + layout.getDescent() + layout.getLeading();
               if (height < sl)
               {
                  height = sl;
               }
               m_Y += height;
            }
         }
      }

      // m_Y is kept, so the next call continues below this text, while x returns to the left edge.
      m_ACS = new ACS();
      m_X = (float)m_Rectangle.getX();
   }

   /**  The output layout rectangle. */
   private Rectangle2D m_Rectangle;
   
   /**  The graphics to write to. */
   private Graphics2D m_Graphics;

   /**  Is this just a test. */
   private boolean m_Test;
}
