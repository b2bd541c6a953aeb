package com.alvator.arch.security;

/**
 * Granted to everyone: its name is "*".
 */
public class AllPrincipal extends NamedPrincipal {
	private static final long serialVersionUID = 1L;

	public AllPrincipal() {
		super("*");
	}
}
