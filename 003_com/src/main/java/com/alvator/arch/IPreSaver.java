package com.alvator.arch;

/**
 * Asked before the designer closes; false keeps it open.
 */
public interface IPreSaver {
	public boolean preSaveAnyChanges();
}
