/*
 * Lays out a GString's current state once, inside the constructor, and exposes the result through
 * getHeight and getLines. buildBoxes cuts the string at the span breaks into FontBox pieces. Each
 * piece gets the merged font and summed glyph orientation of the spans covering its start.
 * layoutBoxes then places every box on one TextLine and splits it into more lines, by rectangle
 * width for horizontal baselines and by rectangle height or a derived length for vertical ones.
 * layoutLines stacks the lines and records the total height. A GString discards this object and
 * builds a new one whenever a setting changes.
 */
package com.alvator.graphics;

import com.alvator.graphics.font.Font;
import com.alvator.graphics.font.FontBox;
import com.alvator.graphics.font.IFontMeasurer;
import com.alvator.graphics.font.RotatedGlyphFontMeasurer;
import com.alvator.graphics.font.Span;
import com.alvator.graphics.font.TextLine;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class GStringCalculations {
	// ----------------------------------------------------------------
	public int getHeight() {
		return m_Height;
	}

	// ----------------------------------------------------------------
	public Iterator<TextLine> getLines() {
		return m_Lines.iterator();
	}

	// ----------------------------------------------------------------
	public GStringCalculations(GString gs) {
		m_GString = gs;
		// Boxes must exist before layout, because layoutBoxes starts from m_Boxes.
		buildBoxes();
		layoutBoxes();
	}

	// ----------------------------------------------------------------
	protected final void buildBoxes() {
		String s = m_GString.m_String;
		m_Boxes = new ArrayList<FontBox>();

		int[] spans = m_GString.m_SpanHolder.getBreaks();
		// Consecutive breaks form half-open ranges: breaks {0, 5, 9} give two boxes, for
		// characters 0 to 4 and 5 to 8. Fewer than two breaks give no boxes.
		for (int i = 0; i < spans.length - 1; i++) {
			int start = spans[i];
			Font font = buildFont(start);
			Orientation o = buildOrientation(start);
			IFontMeasurer fm = m_GString.m_FontMeasurerFactory.getInstance(font);

			int end = spans[i+1];
			m_Boxes.add(buildBox(s.substring(start, end), font, fm, o));
		}

	}

	// ----------------------------------------------------------------
	protected Font buildFont(int pos) {
		// The first span's font is the base, and each later non-null font is merged over it in
		// array order.
		Span[] spans = m_GString.m_SpanHolder.getSpans(pos);
		Font ret = spans[0].getFont();
		for (int i = 1; i < spans.length; i++) {
			Font f = spans[i].getFont();
			if (f != null) ret = ret.merge(f);
		}
		return ret;
	}

	// ----------------------------------------------------------------
	protected Orientation buildOrientation(int pos) {
		Span[] spans = m_GString.m_SpanHolder.getSpans(pos);
		// The orientation starts from the GString's glyph orientation and adds each span's
		// orientation. Example: 90 plus a span's 270 gives 360, which normalizes to ANGLE_0.
		Orientation ret = m_GString.m_GlyphOrientation;
		for (int i = 0; i < spans.length; i++) {
			Orientation o = spans[i].getOrientation();
			if (o != null) ret = ret.add(o);
		}
		return ret;
	}

	// ----------------------------------------------------------------
	protected FontBox buildBox(String s, Font font, IFontMeasurer fm, Orientation orientation) {
		Rectangle rc = new Rectangle();
		FontBox fb = new FontBox(s, font, rc);
		// Unrotated pieces are measured directly, with fractional sizes truncated. Rotated ones
		// first record their orientation on the box and are then measured with a rotated measurer
		// over the whole substring.
		if (orientation == Orientation.ANGLE_0) {
			rc.width = (int) fm.getWidth(s);
			rc.height = (int) fm.getHeight();
		} else {
			fb.buildOrientation(m_GString.m_BaselineOrientation, orientation);
            RotatedGlyphFontMeasurer rfm = new RotatedGlyphFontMeasurer(fm);
            int len = s.length();
            rc.width = rfm.getWidth(s, fb.getGlyphOrientation(), 0, len);
            rc.height = rfm.getHeight(s, fb.getGlyphOrientation(), 0, len);
		}
		return fb;
	}

	// ----------------------------------------------------------------
	protected final void layoutBoxes() {
		TextLine line = new TextLine(m_GString);
		line.addLast(m_Boxes);
		m_Lines = new ArrayList<TextLine>();
		m_Lines.add(line);
		Orientation baseline = m_GString.m_BaselineOrientation;
		// A horizontal baseline (0 or 180) wraps at the rectangle width.
		if (baseline == Orientation.ANGLE_0  ||  baseline == Orientation.ANGLE_180) {
			layoutHorizontal(line);
			layoutLines();

			TextLine last = m_Lines.get(m_Lines.size() - 1);
			int height = last.getY() + last.getHeight();
			if (height > m_Height  &&  m_GString.m_CanGrow) {
				m_Height = height;
			}

			if (height < m_Height  &&  m_GString.m_CanShrink) {
				m_Height = height;
			}

		} else {
			layoutVertical(line);
			layoutLines();

		}
	}

	// ----------------------------------------------------------------
	protected void layoutHorizontal(TextLine line) {
		Rectangle rc = m_GString.m_Rectangle;
		// The overflow is split off into a new line, and the method recurses on that line until no
		// line is wider than the rectangle.
		if (line.getWidth() > rc.width) {
			List<FontBox> boxes = line.split(rc.width);
			TextLine next = new TextLine(m_GString);
			next.addLast(boxes);
			m_Lines.add(next);
			layoutHorizontal(next);
		}
	}

	// ----------------------------------------------------------------
	protected void layoutVertical(TextLine line) {
		TextLine currLine = line;
		// Example with grow or shrink enabled: a rectangle width of 60 and a line height of 20
		// give 3 lines, raised to 4. A total width of 400 then gives a target length of 100, and
		// splitting continues until the last line is no longer than that. A zero line height keeps
		// a single line.
		if (m_GString.m_CanGrow  ||  m_GString.m_CanShrink) {
			int lineHeight = currLine.getHeight();
			Rectangle rc = m_GString.m_Rectangle;
			int noLines = (lineHeight == 0) ? 1: Math.max(1, rc.width/lineHeight);
			if (noLines > 1) {
				noLines++;
				int lineLength = currLine.getWidth()/noLines;
				while (currLine.getWidth() > lineLength) {
					List<FontBox> boxes = currLine.split(lineLength);
					currLine = new TextLine(m_GString);
					currLine.addLast(boxes);
					m_Lines.add(currLine);
				}
			}
		} else {
			// Without grow or shrink, a vertical run wraps at the rectangle height, because the
			// text runs along that side.
			Rectangle rc = m_GString.m_Rectangle;
			m_Height = rc.height;
			if (currLine.getWidth() > rc.height) {
				List<FontBox> boxes = currLine.split(rc.height);
				TextLine next = new TextLine(m_GString);
				next.addLast(boxes);
				m_Lines.add(next);
				layoutVertical(next);
			}
		}

	}

	// ----------------------------------------------------------------
	protected void layoutLines() {
		// Lines are stacked from 0 with no spacing, so each y is the sum of the heights above it
		// and the total becomes the block height.
		int y = 0;
		Iterator<TextLine> it = m_Lines.iterator();
		while (it.hasNext()) {
			TextLine line = it.next();
			line.setY(y);
			y += line.getHeight();
		}
		m_Height = y;
	}

	private final GString m_GString;

	private int m_Height;
	private List<FontBox> m_Boxes;
	private List<TextLine> m_Lines;
}
