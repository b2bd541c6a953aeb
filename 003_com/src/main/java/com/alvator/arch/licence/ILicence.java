package com.alvator.arch.licence;

/**
 * A licence as read: its properties, and the check that it is genuine.
 */
public interface ILicence {
	public String getProperty(String key) throws LicenceException;

	public String[] getKeys() throws LicenceException;

	/**
	 * Throws unless the licence is genuine and in force.
	 */
	public void ensureValid() throws LicenceException;
}
