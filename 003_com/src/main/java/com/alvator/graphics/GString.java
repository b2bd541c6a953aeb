/*
 * Holds the settings for one block of text to be drawn inside a rectangle and draws it with a
 * Graphics2D. The settings are the string, its spans, the font measurer factory, the two
 * orientations and the two alignments. Every setter except setDebug clears the cached
 * GStringCalculations, so the next draw rebuilds the line layout from the current fields, which
 * that class reads directly. draw picks a translate, scale or rotate for the baseline orientation
 * and calls drawLines, which aligns each line along its run and renders its font boxes. draw then
 * undoes the transform in reverse order. The rectangle, string and factory are dereferenced during
 * draw, so they need to be set before it.
 */
package com.alvator.graphics;

import com.alvator.graphics.font.Font;
import com.alvator.graphics.font.FontBox;
import com.alvator.graphics.font.IFontMeasurer;
import com.alvator.graphics.font.IFontMeasurerFactory;
import com.alvator.graphics.font.RotatedGlyphRenderer;
import com.alvator.graphics.font.Span;
import com.alvator.graphics.font.SpanHolder;
import com.alvator.graphics.font.TextLine;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Iterator;

public class GString {

	// ----------------------------------------------------------------
	public void setFontMeasurerFactory(IFontMeasurerFactory fmf) {
		m_FontMeasurerFactory = fmf;
		// Clearing the cache is what makes the change take effect: draw only rebuilds the layout
		// when this field is null.
		m_Calculations = null;
	}

	// ----------------------------------------------------------------
	public void setString(String s) {
		m_String = s;
		m_Calculations = null;
	}

	// ----------------------------------------------------------------
	public void addSpan(Span span) {
		m_SpanHolder.addSpan(span);
		m_Calculations = null;
	}

	// ----------------------------------------------------------------
	public void setRect(Rectangle rc) {
		m_Rectangle = rc;
		m_Calculations = null;
	}

	// ----------------------------------------------------------------
	public void setGrowable(boolean b) {
		m_CanGrow = b;
		m_Calculations = null;
	}

	// ----------------------------------------------------------------
	public void setShrinkable(boolean b) {
		m_CanShrink = b;
		m_Calculations = null;
	}

	// ----------------------------------------------------------------
	public void setBaselineOrientation(Orientation o) {
		m_BaselineOrientation = o;
		m_Calculations = null;
	}

	// ----------------------------------------------------------------
	public void setGlyphOrientation(Orientation o) {
		m_GlyphOrientation = o;
		m_Calculations = null;
	}

	// ----------------------------------------------------------------
	public void setTextAlignment(TextAlignment ta) {
		m_Alignment = ta;
		m_Calculations = null;
	}

	// ----------------------------------------------------------------
	public void setVerticalAlignment(VerticalAlignment va) {
		m_VAlignment = va;
		m_Calculations = null;
	}

	// ----------------------------------------------------------------
	public void setDebug(boolean b) {
		// Debug only adds outlines in drawLines and does not affect layout, so the cached
		// calculations are kept.
		m_Debug = b;
	}

	// ----------------------------------------------------------------
	public IFontMeasurerFactory getFontMeasurerFactory() {
		return m_FontMeasurerFactory;
	}

	// ----------------------------------------------------------------
	public Orientation getBaselineOrientation() {
		return m_BaselineOrientation;
	}

	// ----------------------------------------------------------------
	public Orientation getGlyphOrientation() {
		return m_GlyphOrientation;
	}


	// ----------------------------------------------------------------
	public void draw(Graphics2D g) {
		if (m_Calculations == null) {
			// The layout is built lazily on the first draw after any change and reused by later
			// draws.
			buildCalculations();
		}
		// Total height of the stacked lines, which is the block's extent across the reading
		// direction.
		int height = m_Calculations.getHeight();

		if (m_BaselineOrientation == Orientation.ANGLE_0) {
			int offsetY = 0;
			if (m_VAlignment == VerticalAlignment.BOTTOM) {
				// Example: a rectangle height of 100 and a text height of 40 give offset 60 for
				// BOTTOM and 30 for CENTER. Text taller than the rectangle gives a negative
				// offset, so the block starts above the rectangle.
				offsetY = m_Rectangle.height - height;
			} else if (m_VAlignment == VerticalAlignment.CENTER) {
				offsetY = (m_Rectangle.height - height)/2;
			}
			g.translate(m_Rectangle.x, m_Rectangle.y + offsetY);
			drawLines(g);
			g.translate(-m_Rectangle.x, -m_Rectangle.y - offsetY);
		} else if (m_BaselineOrientation == Orientation.ANGLE_180) {
			int offsetY = 0;
			// The block is flipped, so alignment is measured in the flipped frame: TOP pushes it
			// to the screen bottom of the rectangle, and the default offset of 0 leaves it at the
			// screen top.
			if (m_VAlignment == VerticalAlignment.TOP) {
				offsetY = m_Rectangle.height - height;
			} else if (m_VAlignment == VerticalAlignment.CENTER) {
				offsetY = (m_Rectangle.height - height)/2;
			}
			// Flip both axes to draw upside down.
			g.translate(m_Rectangle.x + m_Rectangle.width, m_Rectangle.y + height + offsetY);
			g.scale(-1.0, -1.0);
			drawLines(g);
			g.scale(-1.0, -1.0);
			// The scale is undone before the translate, in exact reverse order of how they were
			// applied.
			g.translate(-m_Rectangle.x - m_Rectangle.width, -m_Rectangle.y - height - offsetY);
		}
		if (m_BaselineOrientation == Orientation.ANGLE_90) {
			int offsetX = 0;
			if (m_VAlignment == VerticalAlignment.BOTTOM) {
				// At 90 degrees the lines stack across the rectangle width, starting from its
				// right edge, so the offset is taken from the width and subtracted from the
				// right-edge origin.
				offsetX = m_Rectangle.width - height;
			} else if (m_VAlignment == VerticalAlignment.CENTER) {
				offsetX = (m_Rectangle.width - height)/2;
			}
			g.translate(m_Rectangle.x + m_Rectangle.width - offsetX, m_Rectangle.y);
			g.rotate(NINETY_DEGREES);
			drawLines(g);
			g.rotate(-NINETY_DEGREES);
			g.translate(-m_Rectangle.x - m_Rectangle.width + offsetX, -m_Rectangle.y);
		}
		if (m_BaselineOrientation == Orientation.ANGLE_270) {
			int offsetX = 0;
			if (m_VAlignment == VerticalAlignment.BOTTOM) {
				// At -90 degrees the origin is the rectangle's bottom-left corner, so text reads
				// upward and the lines stack rightward from the left edge.
				offsetX = m_Rectangle.width - height;
			} else if (m_VAlignment == VerticalAlignment.CENTER) {
				offsetX = (m_Rectangle.width - height)/2;
			}
			g.translate(m_Rectangle.x + offsetX, m_Rectangle.y + m_Rectangle.height);
			g.rotate(- NINETY_DEGREES);
			drawLines(g);
			g.rotate(NINETY_DEGREES);
			g.translate(-m_Rectangle.x - offsetX, -m_Rectangle.y - m_Rectangle.height);
		}
	}

	// ----------------------------------------------------------------
	protected void buildCalculations() {
		m_Calculations = new GStringCalculations(this);
	}

	// ----------------------------------------------------------------
	protected void drawLines(Graphics2D g) {
		// Each line's y was already set by the layout, relative to the top of the block.
		Iterator<TextLine> it = m_Calculations.getLines();
		while (it.hasNext()) {
			TextLine line = it.next();
			int width = line.getWidth();
			int offsetX = 0;
			// Rotated lines run along the rectangle height rather than its width.
			int extent = (m_BaselineOrientation == Orientation.ANGLE_90
					|| m_BaselineOrientation == Orientation.ANGLE_270) ? m_Rectangle.height : m_Rectangle.width;
			if (m_Alignment == TextAlignment.RIGHT) {
				offsetX = extent - width;
			} else if (m_Alignment == TextAlignment.CENTER) {
				offsetX = (extent - width)/2;
			}
			// Glyphs are placed on the line's baseline, not on its top.
			int y = line.getY() + line.getBaseline();
			Iterator<FontBox> it2 = line.getBoxes();
			while (it2.hasNext()) {
				FontBox fb = it2.next();
				Rectangle rc = fb.getRectangle();
				if (m_Debug) {
					g.setColor(Color.YELLOW);
					// The debug outline uses the box's own width but the whole line's height.
					g.drawRect(rc.x + offsetX, line.getY(), rc.width, line.getHeight());
				}
				Font f = fb.getFont();
				// A measurer is fetched for each box's font and passed to the renderer, which
				// needs it to place rotated glyphs.
				IFontMeasurer fm = m_FontMeasurerFactory.getInstance(f);
				g.setFont(Font.getAWTFont20(f));
				g.setColor(f.getColor());
				RotatedGlyphRenderer.draw(g, fb, rc.x + offsetX, y, fm);
			}
		}
	}

	///////////////////////////////////////////////////////////////////
	// Private and Protected Implementation.
	///////////////////////////////////////////////////////////////////
	// Fields
	IFontMeasurerFactory m_FontMeasurerFactory;

	String m_String;

	Rectangle m_Rectangle;
	boolean m_CanGrow;
	boolean m_CanShrink;

	Orientation m_BaselineOrientation = Orientation.ANGLE_0;
	Orientation m_GlyphOrientation = Orientation.ANGLE_0;
	TextAlignment m_Alignment = TextAlignment.LEFT;
	VerticalAlignment m_VAlignment = VerticalAlignment.TOP;
	SpanHolder m_SpanHolder = new SpanHolder();
	boolean m_Debug;

	/**
	 * Null means the layout is stale; only draw fills it.
	 */
	private GStringCalculations m_Calculations;

	private static final double NINETY_DEGREES = Math.toRadians(90);
}
