/*
 * Stand-in for the Substance look-and-feel library (not served by Maven Central): only the members
 * the project calls, handing on to the JDK's own look-and-feels.
 */
package org.jvnet.substance.utils;

public class AbstractTraitInfo {
	public AbstractTraitInfo(String displayName, String className) {
		m_ClassName = className;
	}

	public String getClassName() {
		return m_ClassName;
	}

	private final String m_ClassName;
}
