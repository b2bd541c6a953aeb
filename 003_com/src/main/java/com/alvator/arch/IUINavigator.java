package com.alvator.arch;

/**
 * A part of the window that a UI navigation path can walk into.
 */
public interface IUINavigator {
	public void showUINavigator(UINavigatorPath path);
}
