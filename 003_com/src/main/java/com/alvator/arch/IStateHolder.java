package com.alvator.arch;

/**
 * Saves its state when the designer closes.
 */
public interface IStateHolder {
	public void saveAnyChanges();
}
