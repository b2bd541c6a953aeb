package com.alvator.arch.security;

/**
 * The sign-in token of a subject; its name is the token.
 */
public class TokenPrincipal extends NamedPrincipal {
	private static final long serialVersionUID = 1L;

	public TokenPrincipal(String token) {
		super(token);
	}
}
