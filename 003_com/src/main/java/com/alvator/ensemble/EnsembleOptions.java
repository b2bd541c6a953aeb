/*
 * Licence and edit checks for the Ensemble feature delegate to LicenceUtil, and data stores are
 * always allowed.
 */
package com.alvator.ensemble;

import com.alvator.arch.licence.LicenceUtil;

public class EnsembleOptions {

	public static boolean isLicensed() {
		return LicenceUtil.isLicensed("Ensemble");
	}

	public static boolean isEditable() {
		return LicenceUtil.isEditable("Ensemble");
	}

	public static boolean allowDataStores() {
		return true;
	}
}
