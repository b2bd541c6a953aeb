/*
 * Defines four horizontal text alignment values, each identified by a public string id. get
 * matches the id exactly and case-sensitively and falls back to LEFT for unknown or null input.
 * getChoices returns a new array on each call, so callers may modify it. In GString's drawLines
 * only RIGHT and CENTER shift a line, so JUSTIFY is drawn the same as LEFT there.
 */
package com.alvator.graphics;

public final class TextAlignment {
	///////////////////////////////////////////////////////////////////
	// Public Attributes.
	///////////////////////////////////////////////////////////////////
	public static final String LEFT_ID = "Left";
	public static final String RIGHT_ID = "Right";
	public static final String CENTER_ID = "Center";
	public static final String JUSTIFY_ID = "Justify";

	// ----------------------------------------------------------------
	public static final TextAlignment LEFT = new TextAlignment(LEFT_ID);
	public static final TextAlignment RIGHT = new TextAlignment(RIGHT_ID);
	public static final TextAlignment CENTER = new TextAlignment(CENTER_ID);
	public static final TextAlignment JUSTIFY = new TextAlignment(JUSTIFY_ID);

	///////////////////////////////////////////////////////////////////
	// Public Implementation.
	///////////////////////////////////////////////////////////////////
	// ----------------------------------------------------------------
	public static TextAlignment[] getChoices() {
		// The order here is the order in which the choices are presented to callers.
		return new TextAlignment[] {LEFT, RIGHT, CENTER, JUSTIFY};
	}

	// ----------------------------------------------------------------
	public static TextAlignment get(String name) {
		// The string constants are the receivers of equals, so a null name reaches the LEFT
		// default without throwing.
		if (LEFT_ID.equals(name)) {
			return LEFT;
		} else if (RIGHT_ID.equals(name)) {
			return RIGHT;
		} else if (CENTER_ID.equals(name)) {
			return CENTER;
		} else if (JUSTIFY_ID.equals(name)) {
			return JUSTIFY;
		} else {
			return LEFT;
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
	private TextAlignment(String s) {
		// The private constructor means the four constants are the only instances, so comparing
		// with == is reliable.
		m_Alignment = s;
	}
}
