package com.alvator.arch;

/**
 * The steps of a UI navigation (for example "view", a file path, "[Save]"), walked one by one
 * as each part of the window hands the rest on.
 */
public class UINavigatorPath {
	public UINavigatorPath(String... steps) {
		m_Steps = steps;
	}

	public boolean hasNext() {
		return m_Index < m_Steps.length;
	}

	public String next() {
		return m_Steps[m_Index++];
	}

	private final String[] m_Steps;
	private int m_Index;
}
