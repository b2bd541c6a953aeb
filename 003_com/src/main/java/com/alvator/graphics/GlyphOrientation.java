/*
 * Defines three named glyph orientation values and looks them up by name. get compares names
 * exactly and case-sensitively, so "upright", null or any unknown name returns AUTO. Each constant
 * is a single instance, so values can be compared with ==. The package-level CHOICES array lists
 * all three values in declaration order.
 */
package com.alvator.graphics;

public final class GlyphOrientation {
	///////////////////////////////////////////////////////////////////
	// Public Attributes.
	///////////////////////////////////////////////////////////////////
	public static final GlyphOrientation AUTO = new GlyphOrientation("Auto");

	public static final GlyphOrientation INLINE = new GlyphOrientation("Inline");

	public static final GlyphOrientation UPRIGHT = new GlyphOrientation("Upright");

	// ----------------------------------------------------------------
    static final GlyphOrientation[] CHOICES =
            new GlyphOrientation[] {
            	GlyphOrientation.AUTO,
            	GlyphOrientation.INLINE,
            	GlyphOrientation.UPRIGHT, };


	///////////////////////////////////////////////////////////////////
	// Public Implementation.
	///////////////////////////////////////////////////////////////////
	// ----------------------------------------------------------------
	public static GlyphOrientation get(String s) {
		// String.equals tolerates a null argument, so a null name falls through every branch to
		// the AUTO default.
		if (GlyphOrientation.AUTO.m_Name.equals(s)) {
			return GlyphOrientation.AUTO;
		} else
		if (GlyphOrientation.INLINE.m_Name.equals(s)) {
			return GlyphOrientation.INLINE;
		} else
		if (GlyphOrientation.UPRIGHT.m_Name.equals(s)) {
			return GlyphOrientation.UPRIGHT;
		} else
		return GlyphOrientation.AUTO;

	}

	// ----------------------------------------------------------------
	public String getName() {
		return m_Name;
	}

	// ----------------------------------------------------------------
    @Override
	public String toString() {
		return m_Name;
	}

	///////////////////////////////////////////////////////////////////
	// Private and Protected Implementation.
	///////////////////////////////////////////////////////////////////
	// Fields
	private String m_Name;

	// ----------------------------------------------------------------
	private GlyphOrientation(String name) {
		// The only constructor is private, so the three constants are the only instances.
		m_Name = name;
	}
}
