package com.alvator.arch;

/**
 * A version number of two or three parts, as read from a database.
 */
public class VersionInfo {
	public VersionInfo(int major, int minor) {
		this(major, minor, 0);
	}

	public VersionInfo(int major, int minor, int revision) {
		m_Major = major;
		m_Minor = minor;
		m_Revision = revision;
	}

	public String toString() {
		return m_Major + "." + m_Minor + "." + m_Revision;
	}

	private final int m_Major;
	private final int m_Minor;
	private final int m_Revision;
}
