/*
 * Keeps one subject in a volatile field, so a subject set on one thread is seen by the others. The
 * token is the name of the subject's TokenPrincipal, or null when there is no subject or no such
 * principal.
 */
package com.alvator.arch.security;

import javax.security.auth.Subject;

/**
 * Holds one subject for whoever asks.
 */
public class BasicSubjectHolder implements ISubjectHolder {
	public Subject setSubject(Subject s) {
		Subject old = m_Subject;
		m_Subject = s;
		return old;
	}

	public Subject getSubject() {
		return m_Subject;
	}

	public void removeSubject() {
		m_Subject = null;
	}

	public String getToken() {
		TokenPrincipal p = SecurityUtil.getPrincipal(m_Subject, TokenPrincipal.class);
		return (p == null) ? null : p.getName();
	}

	private volatile Subject m_Subject;
}
