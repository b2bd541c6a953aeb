package com.alvator.arch;

import java.util.ArrayList;
import java.util.List;

/**
 * Dirty while any of its parts is dirty or it was set dirty itself. Setting it clean cleans
 * every part. Listeners hear of a change in any part.
 */
public class CompositeDirtyState implements IDirtyState, IDirtyState.Listener {
	public void add(IDirtyState part) {
		if (part != null) {
			m_Parts.add(part);
			part.addDirtyListener(this);
		}
	}

	public boolean isDirty() {
		if (m_IsDirty)
			return true;
		for (IDirtyState part : m_Parts) {
			if (part.isDirty())
				return true;
		}
		return false;
	}

	public void setDirty(boolean b) {
		m_IsDirty = b;
		if (!b) {
			for (IDirtyState part : m_Parts)
				part.setDirty(false);
		}
		fire();
	}

	public void addDirtyListener(IDirtyState.Listener l) {
		m_Listeners.add(l);
	}

	public void removeDirtyListener(IDirtyState.Listener l) {
		m_Listeners.remove(l);
	}

	public void dirtyStateChanged(IDirtyState src) {
		fire();
	}

	private void fire() {
		for (IDirtyState.Listener l : new ArrayList<IDirtyState.Listener>(m_Listeners))
			l.dirtyStateChanged(this);
	}

	private boolean m_IsDirty;
	private List<IDirtyState> m_Parts = new ArrayList<IDirtyState>();
	private List<IDirtyState.Listener> m_Listeners = new ArrayList<IDirtyState.Listener>();
}
