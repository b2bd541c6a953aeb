/*
 * Defines three vertical alignment values, top, center and bottom, identified by their names. get
 * matches names exactly and falls back to TOP. GString uses these values to place the block of
 * lines across the reading direction for each baseline orientation.
 */
package com.alvator.graphics;

public final class VerticalAlignment {
	///////////////////////////////////////////////////////////////////
	// Public Attributes.
	///////////////////////////////////////////////////////////////////
	public static final VerticalAlignment TOP = new VerticalAlignment("Top");

	public static final VerticalAlignment CENTER = new VerticalAlignment("Center");

	public static final VerticalAlignment BOTTOM = new VerticalAlignment("Bottom");

	///////////////////////////////////////////////////////////////////
	// Public Implementation.
	///////////////////////////////////////////////////////////////////
	public static VerticalAlignment[] getChoices() {
		// A new array is built on each call, so callers can change it without affecting later
		// calls.
		return new VerticalAlignment[] {TOP, CENTER, BOTTOM};
	}

	// ----------------------------------------------------------------
	public static VerticalAlignment get(String name) {
		// The constants' names are the receivers of equals, so a null or misspelled name falls
		// through to TOP.
		if (TOP.m_Alignment.equals(name)) {
			return TOP;
		} else if (CENTER.m_Alignment.equals(name)) {
			return CENTER;
		} else if (BOTTOM.m_Alignment.equals(name)) {
			return BOTTOM;
		} else {
			return TOP;
		}
	}

	// ----------------------------------------------------------------
	public String getAlignment() {
		return m_Alignment;
	}

	// ----------------------------------------------------------------
	@Override
	public String toString() {
		return m_Alignment;
	}

	///////////////////////////////////////////////////////////////////
	// Private and Protected Implementation.
	///////////////////////////////////////////////////////////////////
	// Fields
	private String m_Alignment;

	// ----------------------------------------------------------------
	private VerticalAlignment(String s) {
		// The constructor is private, so these three constants are the only instances.
		m_Alignment = s;
	}
}
