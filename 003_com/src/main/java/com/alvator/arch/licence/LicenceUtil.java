package com.alvator.arch.licence;

import com.alvator.arch.Elixir;

/**
 * What the installed licence allows.
 */
public class LicenceUtil implements LicenceConstants {
	/**
	 * True when a valid licence covers the module.
	 */
	public static boolean isLicensed(String module) {
		Licence l = getValidLicence();
		return l != null && l.covers(module);
	}

	public static boolean isEditable(String module) {
		return isLicensed(module) && !isReadOnly();
	}

	/**
	 * True unless a valid licence allows changes.
	 */
	public static boolean isReadOnly() {
		Licence l = getValidLicence();
		return l == null || "true".equals(l.getProperty(READ_ONLY));
	}

	private static Licence getValidLicence() {
		ILicenceHolder holder = Elixir.get(ILicenceHolder.class);
		ILicence l = (holder == null) ? null : holder.getLicence();
		if (!(l instanceof Licence))
			return null;
		try {
			l.ensureValid();
			return (Licence) l;
		}
		catch (LicenceException ex) {
			return null;
		}
	}
}
