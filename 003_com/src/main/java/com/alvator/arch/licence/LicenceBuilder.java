package com.alvator.arch.licence;

/**
 * Signs licence texts. Signing needs the maker's private key, which this project does not hold:
 * this stand-in refuses every request.
 */
public class LicenceBuilder {
	public static byte[] getSignature(String text) throws LicenceException {
		throw new LicenceException("Licence signing is not available");
	}
}
