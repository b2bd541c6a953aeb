/*
 * Unchecked exception that EyeReader throws when a stream's marker or version does not match.
 */
package com.alvator.glint;

public class GlintException extends RuntimeException {

	public GlintException(String s) {
		super(s);
	}

	public GlintException(String s, Throwable cause) {
		super(s, cause);
	}

}
