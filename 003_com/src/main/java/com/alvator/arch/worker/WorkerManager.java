package com.alvator.arch.worker;

import java.util.ArrayList;
import java.util.List;

/**
 * The workers now running, so they can be listed and interrupted.
 */
public class WorkerManager {
	public synchronized void register(AbortableSwingWorker w) {
		m_Workers.add(w);
	}

	public synchronized void unregister(AbortableSwingWorker w) {
		m_Workers.remove(w);
	}

	public synchronized List<AbortableSwingWorker> getWorkers() {
		return new ArrayList<AbortableSwingWorker>(m_Workers);
	}

	private final List<AbortableSwingWorker> m_Workers = new ArrayList<AbortableSwingWorker>();
}
