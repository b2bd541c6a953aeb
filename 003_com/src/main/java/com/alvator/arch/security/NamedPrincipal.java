package com.alvator.arch.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * A principal known by its name; two are equal when of the same class and name.
 */
public abstract class NamedPrincipal implements Principal, Serializable {
	private static final long serialVersionUID = 1L;

	protected NamedPrincipal(String name) {
		m_Name = name;
	}

	public String getName() {
		return m_Name;
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && m_Name.equals(((NamedPrincipal) o).m_Name);
	}

	public int hashCode() {
		return m_Name.hashCode();
	}

	public String toString() {
		return getClass().getSimpleName() + "(" + m_Name + ")";
	}

	private final String m_Name;
}
