/*
 * Registers a SwingWorker, with an optional IAbortable, with the WorkerManager looked up through
 * Elixir. interrupt aborts that job before the superclass interrupt, and finished unregisters the
 * worker.
 */
package com.alvator.arch.worker;

import com.alvator.arch.Elixir;
import com.alvator.job.IAbortable;
import com.alvator.ui.SwingWorker;

public abstract class AbortableSwingWorker extends SwingWorker {
	private String m_Name;
	private IAbortable m_Abortable;
	private WorkerManager m_WorkerManager;
    
	public AbortableSwingWorker (String name) {
		super ();
		m_Name = name;
		m_WorkerManager = Elixir.get (WorkerManager.class);	//may be null
	}
	
	public String getName() {
		return m_Name;
	}
		
	@Override
	public void finished () {
		unregister ();
	}
	
	@Override
	public void interrupt() {
		if (m_Abortable != null)
			m_Abortable.abort ();
		super.interrupt();
	}
	
	public void register (IAbortable abortable) {
		// The abortable is stored even when no WorkerManager exists, so interrupt still reaches
		// it.
		m_Abortable = abortable;
		if (m_WorkerManager != null)
			m_WorkerManager.register (this);
	}
	
	public void unregister () {
		if (m_WorkerManager != null)
			m_WorkerManager.unregister (this);
	}
}
