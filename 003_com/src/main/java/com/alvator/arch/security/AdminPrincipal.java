package com.alvator.arch.security;

/**
 * Marks a subject as an administrator.
 */
public class AdminPrincipal extends NamedPrincipal {
	private static final long serialVersionUID = 1L;

	public AdminPrincipal() {
		super("admin");
	}
}
