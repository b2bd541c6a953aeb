package com.alvator.arch.licence;

/**
 * Told when a new licence was installed.
 */
public interface LicenceChangeListener {
	public void licenceChanged();
}
