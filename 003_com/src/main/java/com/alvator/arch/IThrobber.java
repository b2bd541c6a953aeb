package com.alvator.arch;

/**
 * A busy indicator (a component) that moves on while rows are read.
 */
public interface IThrobber {
	public void updateThrobber();

	public void resetThrobber();
}
