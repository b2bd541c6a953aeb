/*
 * Represents rotation in quarter turns, with four shared instances holding the angle and an id
 * from 0 to 3. The negative-angle names are aliases for the same instances, so callers can compare
 * with ==, as GString does. get(int) wraps any angle into 0 to 359 and rounds down to a quarter
 * turn. add sums two angles through get, and inverse returns the turn that undoes the given one.
 */
package com.alvator.graphics;

public final class Orientation {
	///////////////////////////////////////////////////////////////////
	// Public Attributes.
	///////////////////////////////////////////////////////////////////
	public static final Orientation ANGLE_0 = new Orientation(0, 0);

	public static final Orientation ANGLE_90 = new Orientation(90, 1);

	public static final Orientation ANGLE_180 = new Orientation(180, 2);

	public static final Orientation ANGLE_270 = new Orientation(270, 3);

	/**
	 * Aliases, not new objects: -90 is the same instance as 270.
	 */
	public static final Orientation ANGLE_MINUS_90 = ANGLE_270;

	public static final Orientation ANGLE_MINUS_180 = ANGLE_180;

	public static final Orientation ANGLE_MINUS_270 = ANGLE_90;

	///////////////////////////////////////////////////////////////////
	// Public Implementation.
	///////////////////////////////////////////////////////////////////
	public static Orientation[] getChoices() {
		return new Orientation[] { ANGLE_0, ANGLE_90, ANGLE_180, ANGLE_270, };
	}

	// ----------------------------------------------------------------
	public static Orientation get(String s) {
		int i = 0;
		try {
			// A parse failure, including a null string, leaves the angle at 0, so the result is
			// ANGLE_0.
			i = Integer.parseInt(s);
		} catch (NumberFormatException ex) {}
		return get(i);
	}


	// ----------------------------------------------------------------
	public static Orientation get(int i) {
		// The angle is wrapped into 0 to 359 by repeated steps of 360, so a very large magnitude
		// takes many iterations. Example: -45 becomes 315, and 450 becomes 90.
		for (; i < 0; i += 360)
			;
		for (; i >= 360; i -= 360)
			;
		// Angles between quarter turns round down: 135 gives ANGLE_90 and 359 gives ANGLE_270.
		if (i < 90)
			return ANGLE_0;
		else if (i < 180)
			return ANGLE_90;
		else if (i < 270)
			return ANGLE_180;
		else
			return ANGLE_270;
	}

	// ----------------------------------------------------------------
	public static Orientation inverse(Orientation o) {
		// 0 and 180 are their own inverses, while 90 and 270 swap. Any other argument, null
		// included, returns ANGLE_90.
		if (o == ANGLE_0) {
			return ANGLE_0;
		} else if (o == ANGLE_90) {
			return ANGLE_270;
		} else if (o == ANGLE_180) {
			return ANGLE_180;
		} else {
			return ANGLE_90;
		}
	}

	// ----------------------------------------------------------------
	public Orientation add(Orientation o) {
		// Example: 270 plus 180 gives 450, which wraps to ANGLE_90.
		return get(m_Angle + o.m_Angle);
	}


	// ----------------------------------------------------------------
	public int getAngle() {
		return m_Angle;
	}

	// ----------------------------------------------------------------
	public byte getId() {
		return m_Id;
	}

	// ----------------------------------------------------------------
    @Override
	public String toString() {
		return String.valueOf(m_Angle);
	}

	///////////////////////////////////////////////////////////////////
	// Private and Protected Implementation.
	///////////////////////////////////////////////////////////////////
	// Fields
	private int m_Angle;
	private byte m_Id;

	// ----------------------------------------------------------------
	private Orientation(int angle, int id) {
		m_Angle = angle;
		// The id fits in a byte because it only runs from 0 to 3.
		m_Id = (byte) id;
	}
}
