/*
 * Receives progress texts as plain strings to display.
 */
package com.alvator.arch;

public interface IProgressDisplayer {
	public void setProgress(String s);
}
