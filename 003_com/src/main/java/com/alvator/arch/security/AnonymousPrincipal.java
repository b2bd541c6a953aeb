package com.alvator.arch.security;

/**
 * Marks a subject that did not sign in.
 */
public class AnonymousPrincipal extends NamedPrincipal {
	private static final long serialVersionUID = 1L;

	public AnonymousPrincipal() {
		super("anonymous");
	}
}
