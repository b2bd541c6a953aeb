/*
 * A file lock that is valid from creation until releaseLock, then stays invalid.
 */
package com.alvator.repository;

import com.alvator.v2.repository.FileLock;

public class ERFileLock extends FileLock {

	@Override
	public void releaseLock() {
		m_Locked = false;
	}

	@Override
	public boolean isValid() {
		return m_Locked;
	}

	private boolean m_Locked = true;
}
