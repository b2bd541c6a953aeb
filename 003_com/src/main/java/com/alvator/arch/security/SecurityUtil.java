package com.alvator.arch.security;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

public class SecurityUtil {
	/**
	 * The subject's first principal of the given class; null when it has none or there is no
	 * subject.
	 */
	public static <T extends Principal> T getPrincipal(Subject s, Class<T> cls) {
		if (s == null)
			return null;
		Iterator<T> it = s.getPrincipals(cls).iterator();
		return it.hasNext() ? it.next() : null;
	}
}
