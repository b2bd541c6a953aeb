package com.alvator.repository;

import java.util.List;

/**
 * Sends a file event to the given listeners and to the file system's own listeners. The operation
 * codes are those of FCLSupport.
 */
public interface IEventDispatcher
{
	public void dispatch(FileEvent ev, int operation, List<FileChangeListener> listeners);
}
