/*
 * Holds the protection settings as plain mutable fields, with no checks. Each getter returns what
 * its setter last stored; before any set, the strings are null and the flags false.
 */
package com.alvator.arch;

/**
 * ISecurity held in plain fields.
 */
public class BasicSecurity implements ISecurity {
	public String getName() { return m_Name; }

	public void setName(String name) { m_Name = name; }

	public String getPassword() { return m_Password; }

	public void setPassword(String password) { m_Password = password; }

	public boolean isEncrypted() { return m_IsEncrypted; }

	public void setEncrypted(boolean flag) { m_IsEncrypted = flag; }

	public boolean isReadOnly() { return m_IsReadOnly; }

	public void setReadOnly(boolean flag) { m_IsReadOnly = flag; }

	public boolean isHideInternals() { return m_IsHideInternals; }

	public void setHideInternals(boolean flag) { m_IsHideInternals = flag; }

	private String m_Name;
	private String m_Password;
	private boolean m_IsEncrypted;
	private boolean m_IsReadOnly;
	private boolean m_IsHideInternals;
}
