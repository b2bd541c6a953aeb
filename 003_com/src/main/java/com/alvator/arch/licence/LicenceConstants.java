package com.alvator.arch.licence;

/**
 * Names used in a licence text. Products add their module codes.
 */
public interface LicenceConstants {
	/** Comma-separated module codes the licence covers. */
	String MODULES = "modules";

	/** "true" when the licence allows viewing only. */
	String READ_ONLY = "read-only";
}
