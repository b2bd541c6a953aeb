/*
 * Shows and hides the console and reports whether it is showing.
 */
package com.alvator.arch;

public interface IConsoleManager {
	public void show();

	public void hide();

	public boolean isShowing();
}
