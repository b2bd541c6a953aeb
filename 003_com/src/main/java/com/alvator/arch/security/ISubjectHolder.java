package com.alvator.arch.security;

import javax.security.auth.Subject;

/**
 * Holds the subject the current work is done for.
 */
public interface ISubjectHolder {
	/**
	 * Returns the subject held before.
	 */
	public Subject setSubject(Subject s);

	public Subject getSubject();

	public void removeSubject();

	/**
	 * The name of the subject's TokenPrincipal.
	 */
	public String getToken();
}
