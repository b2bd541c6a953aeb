package com.alvator.arch.licence;

/**
 * A licence is missing, unreadable or not valid.
 */
public class LicenceException extends Exception {
	private static final long serialVersionUID = 1L;

	public LicenceException(String msg) {
		super(msg);
	}

	public LicenceException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
