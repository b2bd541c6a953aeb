/*
 * Shows and hides help and reports whether it is available or showing.
 */
package com.alvator.arch;

public interface IHelpManager {
	public boolean isHelpAvailable();

	public void show();

	public void hide();

	public boolean isShowing();
}
