/*
 * Lays a string out in a grid of equal boxes inside a rectangle and paints it with a Graphics2D.
 * Callers configure it through the setters and then call draw. Draw runs calculate to fit whole
 * boxes and center the grid, paints the optional construction and box lines, and then, unless the
 * font color is StandardColor.NONE, hands off to the render loop for the writing mode. Each loop
 * splits the text into strips with StripBuilder and measures them with the font measurer. It
 * claims one or more sequential box positions per strip, maps each position to a column and row
 * with getBox and then to a pixel center with adjustForBoxCenter, and draws the text centered
 * there. A strip that overruns its row or column is split, and the remainder is retried at the
 * next position.
 */
package com.alvator.graphics.grid;

import com.alvator.graphics.GlyphOrientation;
import com.alvator.graphics.GraphicsConstants;
import com.alvator.graphics.WritingMode;
import com.alvator.graphics.font.IFontMeasurer;
import com.alvator.ui.StandardColor;
import com.alvator.util.CharUtil;
import com.alvator.util.StringUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.GeneralPath;

public class GGrid
{
	/**
	 * GRID_MODE_IDEOGRAPH selects StripBuilder.buildIdeographStrips; any other value,
	 * GRID_MODE_ALL included, selects buildAllStrips.
	 */
	public static final int GRID_MODE_IDEOGRAPH = 1;
	public static final int GRID_MODE_ALL		= 2;
	public GGrid()
	{	
	}
	
	public void setRectangle(Rectangle rc)
	{
		m_Rectangle = rc;
	}
	
	public void setBoxSize(Dimension dim)
	{
		m_BoxSize = dim;
	}
	
	public void setGlyphOrientation(GlyphOrientation go)
	{
		m_GlyphOrientation 	= go;
	}
	
	public void setWritingMode(WritingMode wm)
	{
		m_WritingMode 		= wm;
	}
	
	/**
	 * The measurer supplies every width and the ascent used for box counts, breaking and
	 * centering, while the font itself is used only for drawString and for the underline and
	 * strikethrough metrics.
	 */
	public void setFont(Font font, IFontMeasurer fm)
	{
		m_Font 				= font;	
		m_FontMeasurer 		= fm;
	}
	
	public void setFontColor(Color c)
	{
		m_FontColor 		= c;
	}
	
	public void setFontUnderline(boolean b)
	{
		m_FontUnderline 	= b;
	}
	
	public void setFontStrikethrough(boolean b)
	{
		m_FontStrikethrough = b;
	}
	
	public void setGridMode(int mode)
	{
		m_GridMode 			= mode;
	}
	
	public void setString(String s)
	{
		m_String 			= s;
	}
	
	public void setConstructionColor(Color c)
	{
		m_ConstructionColor	= c;
	}
	
	/**
	 * Pixel nudge added to each string's left edge and baseline after it has been centered in its
	 * box.
	 */
	public void setCharacterOffset(int x, int y)
	{
		m_CharacterOffsetX	= x;
		m_CharacterOffsetY	= y;
	}
	
	/**
	 * The height is a percentage of the box height for the side lines: 0 or less draws no sides,
	 * and 100 or more draws full-height sides. A null color turns box lines off entirely.
	 */
	public void setBoxDrawing(Color c, boolean top, boolean sides, boolean bottom, int height)
	{
		m_BoxColor 			= c;
		m_BoxTop 			= top;
		m_BoxSides 			= sides;
		m_BoxBottom 		= bottom;
		m_BoxHeight 		= height;
	}
	
	/**
	 * Calculate runs on every draw, so setter changes take effect at the next draw.
	 */
	public void draw(Graphics2D g)
	{	
		GridRenderContext cxt 	= new GridRenderContext(g);

		calculate					();
		drawConstructionLines		(cxt);
		drawBoxLines				(cxt);
		
		// This is an identity comparison with StandardColor.NONE, which suppresses the text while
		// the grid lines are still drawn.
		if (m_FontColor == StandardColor.NONE)
		{
			return;
		}
		
		g.setFont					(m_Font);
		g.setColor					(m_FontColor);
		
		// A writing mode outside these four draws lines but no text.
		if (m_WritingMode == WritingMode.LR_TB) {
			renderBoxesLRTB			(cxt);
		} else if (m_WritingMode == WritingMode.RL_TB) {
			renderBoxesRLTB			(cxt);
		} else if (m_WritingMode == WritingMode.TB_RL) {
			renderBoxesTBRL			(cxt);
		} else if (m_WritingMode == WritingMode.TB_LR) {
			renderBoxesTBLR			(cxt);
		}
	}
	
	/**
	 * Leftover horizontal pixels not covered by whole boxes, as computed by calculate; half of
	 * them sit on each side of the grid.
	 */
	public int getXOffset()
	{
		return m_XExtra;
	}
	
	public int getYOffset()
	{
		return m_YExtra;
	}
	
	public int getBoxRows()
	{
		return m_BoxesDown;
	}
	
	public int getBoxColumns()
	{
		return m_BoxesAcross;
	}
	
	public int getBoxCount()
	{
		return m_BoxCount;
	}
	
	public Dimension getBoxSize()
	{
		return m_BoxSize;
	}
	
	public String getText()
	{
		return m_String;
	}
	
	/**
	 * Returns a fresh array on each call, which the render loops then overwrite entry by entry as
	 * they split strips.
	 */
	public Strip[] buildStrips()
	{
		return StripBuilder.buildStrips(m_String, m_GridMode, m_WritingMode, m_GlyphOrientation);
	}
	
	public IFontMeasurer getFontMeasurer()
	{
		return m_FontMeasurer;
	}
	
	/**
	 * A box dimension of zero or less is replaced by the rectangle's own dimension, written into
	 * the Dimension given to setBoxSize. Example: a rectangle at x=10 with width 105 and a box
	 * width of 20 gives 5 boxes across, a width of 100, an extra of 5, a left edge of 12 and a
	 * right edge of 112.
	 */
	public void calculate()
	{
		if (m_BoxSize.width <= 0) {
			m_BoxSize.width 		= m_Rectangle.width;
		}
		
		if (m_BoxSize.height <= 0) {
			m_BoxSize.height 		= m_Rectangle.height;
		}
		
		// Calculate box boundaries
		
		m_BoxesAcross 				= m_Rectangle.width / m_BoxSize.width;
		m_Width 					= m_BoxesAcross * m_BoxSize.width;
		m_XExtra 					= m_Rectangle.width - m_Width;
		m_BoxesDown 				= m_Rectangle.height / m_BoxSize.height;	
		m_BoxCount 					= m_BoxesAcross * m_BoxesDown;
		m_Height 					= m_BoxesDown * m_BoxSize.height;
		m_YExtra 					= m_Rectangle.height - m_Height;
		m_Left 						= m_Rectangle.x + (m_XExtra / 2);
		m_Top 						= m_Rectangle.y + (m_YExtra / 2);
		m_Right 					= m_Left + m_Width;
		m_Bottom 					= m_Top + m_Height;	
	}
	
	protected void drawConstructionLines(GridRenderContext cxt)
	{
		if (m_ConstructionColor == null || m_ConstructionColor == StandardColor.NONE)
		{
			return;
		}
		
		Graphics2D g = cxt.getGraphics();
		g.setColor(m_ConstructionColor);
		g.setStroke(GraphicsConstants.THIN_LINE);

		// The loop is inclusive of the far edge, so n boxes get n+1 lines.
		for (int x = m_Left; x <= m_Right; x += m_BoxSize.width)
		{
			g.drawLine(x, m_Top, x, m_Bottom);	
		}
			
		for (int y = m_Top; y <= m_Bottom; y += m_BoxSize.height)
		{
			g.drawLine(m_Left, y, m_Right, y);
		}
	}
	
	protected void drawBoxLines(GridRenderContext cxt)
	{
		if (m_BoxColor == null)
		{
			return;
		}
		
		Graphics2D g = cxt.getGraphics();
		g.setColor(m_BoxColor);
		g.setStroke(GraphicsConstants.THIN_LINE);
		
		// With both flags set, every row boundary is drawn; with only the bottom flag, the top
		// edge is skipped; with only the top flag, the bottom edge is skipped. Interior boundaries
		// are drawn in all three cases.
		if (m_BoxTop || m_BoxBottom)
		{
			int start = m_Top;
			int stop = m_Bottom;

			if (!m_BoxTop) {
				start += m_BoxSize.height;
			} else if (!m_BoxBottom) {
				stop -= m_BoxSize.height;
			}
			
			for (int y = start; y <= stop; y += m_BoxSize.height)
			{
				g.drawLine(m_Left, y, m_Right, y);
			}
		}
		
		if (m_BoxSides && m_BoxHeight > 0) 
		{
			if (m_BoxHeight >= 100)
			{
				for (int x = m_Left; x <= m_Right; x += m_BoxSize.width) 
				{
					g.drawLine(x, m_Top, x, m_Bottom);	
				}
			} 
			else
			{
				// Example: a box height of 40 and m_BoxHeight of 25 give 10-pixel ticks rising
				// from each row's bottom boundary at every column boundary.
				int height = (m_BoxHeight * m_BoxSize.height) / 100;
				
				for (int y = m_Top + m_BoxSize.height; y <= m_Bottom; y += m_BoxSize.height)
				{
					int top = y - height;
					
					for (int x = m_Left; x <= m_Right; x += m_BoxSize.width)
					{
						g.drawLine(x, top, x, y);	
					}
				}
			}
		}
	}
	
	/**
	 * Fills rows left to right, top to bottom. Every branch advances pos, so the loop stops once
	 * the grid is full, even while split remainders are still being retried.
	 */
	protected void renderBoxesLRTB(GridRenderContext cxt) 
	{	
		
		Point pt;
		String s;
		int boxes, availableBoxes, availableWidth;
		int pos = 0;
		float w;
		
		Strip ss[] = buildStrips();
		
		for (int i = 0; i < ss.length && pos < m_BoxCount; i++) 
		{
			s = ss[i].getString();
			
			w = m_FontMeasurer.getWidth(s);	
			// Example: a width of 45 with 20-pixel boxes gives 45/20 = 2, plus 1, for 3 boxes.
			boxes = (int)(w / m_BoxSize.width) + 1;
			
			if (boxes == 1) 
			{
				pt = getBox(pos);
				adjustForBoxCenter(pt);
				drawCenteredString(cxt, pt, s, 0);
				pos++;
			} 
			else 
			{
				pt = getBox(pos);
				
				// Here pt holds column and row indices, not pixels.
				if (pt.x + boxes < m_BoxesAcross) 
				{	
					adjustForBoxCenter(pt);
					
					// Shifts the center right by half the extra boxes so the text sits over its
					// whole span; 3 boxes of width 20 shift it by 20.
					pt.x += (((boxes - 1) * m_BoxSize.width) / 2);

					drawCenteredString(cxt, pt, s, 0);
					pos += boxes;
				} 
				else
				{
					// Fill the rest of the row and carry the remainder over
					availableBoxes = m_BoxesAcross - pt.x;
					availableWidth = availableBoxes * m_BoxSize.width;
					
					String pair[] = breakString(ss[i], availableWidth);
					adjustForBoxCenter(pt);
					// Moves from the first box's center to its left edge and then to the middle of
					// the remaining row span; for example, 3 boxes of 20 land 30 pixels from the
					// left edge.
					pt.x = pt.x - (m_BoxSize.width / 2);
					pt.x = pt.x + (availableWidth/2);

					drawCenteredString(cxt, pt, pair[0], 0);
					pos += availableBoxes;

					// The remainder replaces the current strip, and i-- reprocesses it at the new
					// pos, which is the start of the next row.
					ss[i] = new Strip(pair[1], ss[i].getType());
					i--;
				}
			}
		}
	}

	/**
	 * Fills rows right to left, top to bottom; getBox mirrors the column, so pt.x counts down as
	 * pos rises.
	 */
	protected void renderBoxesRLTB(GridRenderContext cxt) 
	{

		Point pt;
		String s;

		int boxes, availableBoxes, availableWidth, w;
		int pos = 0;
		
		Strip ss[] = buildStrips();
		
		for (int i = 0; i < ss.length && pos < m_BoxCount; i++)
		{
			s = ss[i].getString();
	
			w = (int)m_FontMeasurer.getWidth(s);
			
			boxes = 1 + w / m_BoxSize.width;
			
			if (boxes == 1) 
			{
				pt = getBox(pos);
				adjustForBoxCenter(pt);
				drawCenteredString(cxt, pt, s, 0);
				pos++;
			} 
			else 
			{	
				pt = getBox(pos);
				
				// The span extends leftwards from the current column, so it must not run past
				// column 0.
				if (pt.x - boxes >= 0) 
				{
					adjustForBoxCenter(pt);
					
					// Example: with 3 boxes of width 20, +10 then -30 moves the center 20 pixels
					// left, to the middle of the three boxes that end at the current one.
					pt.x += m_BoxSize.width / 2;
					pt.x -= (boxes * m_BoxSize.width) / 2;
								
					drawCenteredString(cxt, pt, s, 0);			
					pos += boxes;
				} 
				else 
				{
					// Columns 0 through pt.x remain in this row.
					availableBoxes = pt.x + 1;
					availableWidth = availableBoxes * m_BoxSize.width;
					
					String pair[] = breakString(ss[i], availableWidth);
					adjustForBoxCenter(pt);
					pt.x = pt.x + (m_BoxSize.width / 2);
					pt.x = pt.x - (availableWidth / 2);

					drawCenteredString(cxt, pt, pair[0], 0);
					pos += availableBoxes;

					ss[i] = new Strip(pair[1], ss[i].getType());
					i--;
				}
			}
		}
	}

	/**
	 * Fills columns top to bottom, starting at the rightmost column. Inline text is rotated, so
	 * widths are measured against the box height.
	 */
	protected void renderBoxesTBRL(GridRenderContext cxt) 
	{
		
		Point pt;
		String s;
		int w, boxes, availableBoxes, availableHeight;
		int pos = 0;
		GlyphOrientation lgo;
			
		Strip ss[] = buildStrips();
		
		for (int i = 0; i < ss.length && pos < m_BoxCount; i++) 
		{
			s = ss[i].getString();
			
			// An empty strip, such as a whitespace-only run trimmed by Strip, still consumes one
			// box as a gap.
			if (s.length() == 0) 
			{
				pos++;
				continue;
			}
			
			w = (int)m_FontMeasurer.getWidth(s);
			
			lgo = m_GlyphOrientation;
			
			// AUTO is resolved per strip: Latin and joined runs become inline (rotated), and CJK
			// becomes upright.
			if (lgo == GlyphOrientation.AUTO) 
			{
				switch (ss[i].getType()) 
				{
					case Strip.LATIN : 
						lgo = GlyphOrientation.INLINE; 
						break;
					case Strip.CJK : 
						lgo = GlyphOrientation.UPRIGHT; 
						break;	
					case Strip.JOINED  : lgo = GlyphOrientation.INLINE; break;
				}
			}

			// An upright strip always takes exactly one box regardless of its width.
			boxes = (lgo == GlyphOrientation.UPRIGHT) ? 
				1 : 1 + w / m_BoxSize.height;
			
			if (boxes == 1) 
			{		
				pt = getBox(pos);
				adjustForBoxCenter(pt);
						
				// An orientation that is neither INLINE nor UPRIGHT draws nothing but still
				// consumes the box.
				if (lgo == GlyphOrientation.INLINE) 
				{
					// A +90 degree rotation on the y-down device space turns the baseline
					// downward, so the text reads top to bottom.
					drawCenteredString(cxt, pt, s, NINETY_DEGREES);					
				} 
				else if (lgo == GlyphOrientation.UPRIGHT) 
				{
					drawCenteredString(cxt, pt, s, 0);
				}
				
				pos++;
			} 
			else 
			{
				pt = getBox(pos);
				
				if (pt.y + boxes < m_BoxesDown) 
				{				
					adjustForBoxCenter(pt);	
					
					// Moves the center down by half the extra boxes so the rotated text centers
					// over its vertical span.
					pt.y += ((boxes - 1) * m_BoxSize.height) / 2;
					
					drawCenteredString(cxt, pt, s, NINETY_DEGREES);
					pos += boxes;
				} 
				else 
				{
					// Rows pt.y through the bottom remain in this column; the remainder resumes at
					// the top of the next column to the left.
					availableBoxes = m_BoxesDown - pt.y;
					availableHeight = availableBoxes * m_BoxSize.height;

					String pair[] = breakString(ss[i], availableHeight);
					adjustForBoxCenter(pt);
					
					pt.y = pt.y - (m_BoxSize.height / 2);
					pt.y = pt.y + (availableHeight / 2);

					drawCenteredString(cxt, pt, pair[0], NINETY_DEGREES);
					pos += availableBoxes;

					ss[i] = new Strip(pair[1], ss[i].getType());
					i--;
				}
			}
		}
	}

	/**
	 * Fills columns top to bottom, starting at the leftmost column. Inline text is rotated by -90
	 * degrees, so it reads bottom to top.
	 */
	protected void renderBoxesTBLR(GridRenderContext cxt) 
	{	
		Point pt;
		String s;
		int w, boxes, availableBoxes, availableHeight;
		int pos = 0;
		GlyphOrientation lgo;
			
		Strip ss[] = buildStrips();
		
		for (int i = 0; i < ss.length && pos < m_BoxCount; i++)
		{
			s = ss[i].getString();
			
			if (s.length() == 0) 
			{
				pos++;
				continue;
			}
			
			w = (int)m_FontMeasurer.getWidth(s);
			lgo = m_GlyphOrientation;
			
			if (lgo == GlyphOrientation.AUTO) 
			{
				switch (ss[i].getType()) 
				{
					case Strip.LATIN : 
						lgo = GlyphOrientation.INLINE; 
						break;
					case Strip.CJK : 
						lgo = GlyphOrientation.UPRIGHT; 
						break;
					case Strip.JOINED  : 
						lgo = GlyphOrientation.INLINE; 
						break;
				}
			}

			boxes = (lgo == GlyphOrientation.UPRIGHT) ? 
				1 : 1 + w / m_BoxSize.height;
			
			if (boxes == 1) 
			{		
				pt = getBox(pos);
				adjustForBoxCenter(pt);
						
				if (lgo == GlyphOrientation.INLINE) {
					drawCenteredString(cxt, pt, s, -NINETY_DEGREES);					
				} else if (lgo == GlyphOrientation.UPRIGHT) {
					drawCenteredString(cxt, pt, s, 0);
				}
				
				pos++;
			} 
			else 
			{
				pt = getBox(pos);
				
				if (pt.y + boxes < m_BoxesDown) 
				{				
					adjustForBoxCenter(pt);	
					
					pt.y = pt.y + ((boxes - 1) * m_BoxSize.height / 2);
					
					drawCenteredString(cxt, pt, s, -NINETY_DEGREES);
					pos += boxes;
				} 
				else 
				{
					// Rows pt.y through the bottom remain; the remainder continues at the top of
					// the next column to the right.
					availableBoxes = m_BoxesDown - pt.y;
					availableHeight = availableBoxes * m_BoxSize.height;

					String pair[] = breakString(ss[i], availableHeight);
					adjustForBoxCenter(pt);
					
					pt.y = pt.y - (m_BoxSize.height / 2);
					pt.y = pt.y + (availableHeight / 2);
					
					drawCenteredString(cxt, pt, pair[0], -NINETY_DEGREES);
					pos += availableBoxes;

					ss[i] = new Strip(pair[1], ss[i].getType());
					i--;
				}
			}
		}
	}

	/**
	 * Translates the origin to the center point and rotates it if needed. It then draws so that
	 * the text's horizontal midpoint and half its ascent fall on that origin, and finally undoes
	 * the rotation before the translation to restore the transform. An empty string draws nothing.
	 */
	protected void drawCenteredString(GridRenderContext cxt, Point pt, String s, double angle)
	{	
		if (StringUtil.notEmpty(s))
		{	
			Graphics2D g = cxt.getGraphics();		
			g.translate(pt.x, pt.y);
			
			if (angle != 0) {
				g.rotate(angle);
			}
					
			float textWidth 			= m_FontMeasurer.getWidth(s);
			float ascent				= m_FontMeasurer.getAscent();
			
			// The cast applies before the division: a width of 45.6 becomes -45, and -45/2 gives
			// -22.
			int x 						= (int)-textWidth / 2;
			// Placing the baseline half the ascent below the center centers the ascent vertically
			// about pt.
			int y 						= (int)ascent / 2;

			int left 					= x + m_CharacterOffsetX;
			int base 					= y + m_CharacterOffsetY;
			
			g.drawString				(s, left, base);
			
			if (m_FontUnderline || m_FontStrikethrough)
			{
				FontRenderContext frc = g.getFontRenderContext();
				// The metrics come from m_Font rather than the measurer; their offsets are
				// relative to the baseline.
				LineMetrics lm = m_Font.getLineMetrics(s, frc);
				
				if (m_FontUnderline)
				{
					float offset = base + lm.getUnderlineOffset();
					float thick = lm.getUnderlineThickness();
					
					// This stroke stays set on the Graphics2D after the method returns.
					g.setStroke(new BasicStroke(thick));
					
					GeneralPath path = new GeneralPath();
					path.moveTo(left, offset);
					path.lineTo(left + textWidth, offset);		
					g.draw(path);
				}
				
				if (m_FontStrikethrough)
				{					
					float offset = base + lm.getStrikethroughOffset();
					float thick = lm.getStrikethroughThickness();
					
					g.setStroke(new BasicStroke(thick));
					
					GeneralPath path = new GeneralPath();
					path.moveTo(left, offset);
					path.lineTo(left + textWidth, offset);
					
					g.draw(path);
				}
			}
			
			if (angle != 0) {
				g.rotate(-angle);
			}
			
			g.translate(-pt.x, -pt.y);
		}
	}

	/**
	 * In ideograph mode this is true for any non-CJK character; otherwise it is true only for
	 * Arabic, Hebrew or Syriac characters.
	 */
	protected boolean mergeChar(char ch, boolean ideograph) 
	{	
		if (ideograph) 
		{
			return !CharUtil.isCJK(ch);
		} 
		else 
		{
			return CharUtil.isArabic(ch) || CharUtil.isHebrew(ch) || CharUtil.isSyriac(ch);
		}
	}

	/**
	 * Returns two strings: the longest prefix whose measured width does not exceed width, and the
	 * rest. It measures growing prefixes until one overflows. Example: with cumulative widths of
	 * 8, 17 and 27 for "abc" and a width of 20, i=3 overflows, giving "ab" and "c". If everything
	 * fits, the rest is empty; if the first character overflows, the prefix is empty.
	 */
	protected String[] breakString(Strip s, int width) 
	{
		String str = s.getString();
		
		String ret[] = new String[2];
		ret[0] = str;
		ret[1] = "";
						
		char[] chars = str.toCharArray();
				
		float w;

		for (int i = 1; i <= chars.length; i++) {
			
			w = m_FontMeasurer.getWidth(chars, 0, i);
				
			if (w > width) 
			{
				ret[0] = str.substring(0, i - 1);
				ret[1] = str.substring(i - 1);
				break;
			}
		}

		return ret;
	}

	/**
	 * Converts a sequential position into grid column and row indices for the writing mode, or
	 * into (0,0) for any other mode.
	 */
	public Point getBox(int pos) 
	{
		int xpos = 0;
		int ypos = 0;

		if (m_WritingMode == WritingMode.LR_TB) 
		{
			xpos = pos % m_BoxesAcross;
			ypos = pos / m_BoxesAcross;
		} 
		else if (m_WritingMode == WritingMode.TB_RL) 
		{
			// Example: with 4 boxes down and 5 across, pos 6 gives 2 and 1 before the swap, then
			// tx=5-1-1=3 and ty=2, which is column 3, row 2.
			xpos = pos % m_BoxesDown;
			ypos = pos / m_BoxesDown;
			
			int tx = m_BoxesAcross - ypos - 1;
			int ty = xpos;
			xpos = tx;
			ypos = ty;
		} 
		else if (m_WritingMode == WritingMode.RL_TB) 
		{
			xpos = pos % m_BoxesAcross;
			ypos = pos / m_BoxesAcross;
			// Mirrors the column: with 5 across, pos 1 maps to column 3.
			xpos = m_BoxesAcross - xpos - 1;
		} 
		else if (m_WritingMode == WritingMode.TB_LR) 
		{
			xpos = pos / m_BoxesDown;
			ypos = pos % m_BoxesDown;
		}
		
		return new Point(xpos, ypos);
	}

	/**
	 * Converts indices in place into the pixel center of that box.
	 */
	protected void adjustForBoxCenter(Point pt)
	{
		pt.x = m_Left + (pt.x * m_BoxSize.width) + (m_BoxSize.width / 2);
		pt.y = m_Top + (pt.y * m_BoxSize.height) + (m_BoxSize.height / 2);
	}
	
	protected Rectangle	m_Rectangle;
	
	/**
	 * May be modified in place by calculate.
	 */
	protected Dimension	m_BoxSize;	
	
	protected Font 		m_Font;
	protected Color 	m_FontColor;
	protected boolean	m_FontUnderline;
	protected boolean 	m_FontStrikethrough;
	
	protected WritingMode m_WritingMode;
	protected int 		m_GridMode;
	protected GlyphOrientation m_GlyphOrientation;
	
	protected Color		m_ConstructionColor;
	
	protected String	m_String;
	
	protected IFontMeasurer m_FontMeasurer;
	
	protected int 		m_CharacterOffsetX;
	protected int 		m_CharacterOffsetY;
	
	protected boolean 	m_BoxTop;
	protected boolean 	m_BoxSides;
	protected boolean 	m_BoxBottom;
	protected int		m_BoxHeight;
	protected Color 	m_BoxColor;
	
	/**
	 * Set by calculate; these stay zero until it runs.
	 */
	protected int m_BoxesAcross;
	protected int m_BoxesDown;
	protected int m_BoxCount;
	
	/**
	 * Pixel bounds of the grid after centering in the rectangle.
	 */
	protected int m_Left, m_Top, m_Width, m_Height, m_Right, m_Bottom; 
	protected int m_XExtra, m_YExtra;
	
	protected static final double NINETY_DEGREES = Math.toRadians(90);
}
