/*
 * Defines four named writing modes, using hyphenated direction codes such as "lr-tb". The
 * package-level CHOICES array lists them in declaration order and backs the lookup. get searches
 * CHOICES in order, returns the first exact, case-sensitive name match, and otherwise returns the
 * first entry, LR_TB. The constants are the only instances, so values can be compared with ==.
 */
package com.alvator.graphics;

public final class WritingMode {
	///////////////////////////////////////////////////////////////////
	// Public Attributes.
	///////////////////////////////////////////////////////////////////
	public static final WritingMode LR_TB =
            new WritingMode("lr-tb");

	public static final WritingMode TB_RL =
            new WritingMode("tb-rl");

	public static final WritingMode TB_LR =
            new WritingMode("tb-lr");

	public static final WritingMode RL_TB =
			new WritingMode("rl-tb");


	// ----------------------------------------------------------------
    static final WritingMode[] CHOICES =
            new WritingMode[] {
            	WritingMode.LR_TB,
            	WritingMode.TB_RL,
            	WritingMode.TB_LR,
            	WritingMode.RL_TB,
            		};


	///////////////////////////////////////////////////////////////////
	// Public Implementation.
	///////////////////////////////////////////////////////////////////
	// ----------------------------------------------------------------
	public static WritingMode get(String name) {
		// The search is linear, with one equals call per entry, which is enough for four choices.
		for (int i = 0; i < CHOICES.length; i++) {
			// The stored name is the receiver of equals, so a null name matches nothing.
			if (CHOICES[i].m_Name.equals(name)) {
				return CHOICES[i];
			}
		}
		// An unknown name falls back to the first entry, so reordering CHOICES changes the
		// default.
		return CHOICES[0];
	}

	// ----------------------------------------------------------------
    @Override
	public String toString() {
		return m_Name;
	}

	// ----------------------------------------------------------------
	public String getName() {
		return m_Name;
	}

	///////////////////////////////////////////////////////////////////
	// Private and Protected Implementation.
	///////////////////////////////////////////////////////////////////
	// Fields
	private final String m_Name;

	// ----------------------------------------------------------------
	private WritingMode(String name) {
		// The name is final and the constructor private, so each constant's name stays fixed.
		m_Name = name;
	}
}
