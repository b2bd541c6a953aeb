package com.alvator.arch;

/**
 * Something edited that knows whether it holds unsaved changes, and tells its listeners.
 */
public interface IDirtyState {
	public boolean isDirty();

	public void setDirty(boolean b);

	public void addDirtyListener(Listener l);

	public void removeDirtyListener(Listener l);

	public interface Listener {
		public void dirtyStateChanged(IDirtyState src);
	}
}
