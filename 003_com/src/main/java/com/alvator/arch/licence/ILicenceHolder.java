package com.alvator.arch.licence;

public interface ILicenceHolder {
	/**
	 * The installed licence, or null when there is none.
	 */
	public ILicence getLicence();
}
