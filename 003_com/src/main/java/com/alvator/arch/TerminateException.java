package com.alvator.arch;

/**
 * Thrown to end a running job (a script or a render) on request.
 */
public class TerminateException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TerminateException() {
	}

	public TerminateException(String msg) {
		super(msg);
	}
}
