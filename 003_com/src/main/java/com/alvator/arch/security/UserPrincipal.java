package com.alvator.arch.security;

/**
 * The user a subject acts for.
 */
public class UserPrincipal extends NamedPrincipal {
	private static final long serialVersionUID = 1L;

	public UserPrincipal(String name) {
		super(name);
	}
}
