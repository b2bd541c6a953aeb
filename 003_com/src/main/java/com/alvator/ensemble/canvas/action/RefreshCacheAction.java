/*
 * Refreshes a cache element by creating a RefreshCacheWorker. That worker's constructor starts the
 * work itself, so no reference to it is kept.
 */
package com.alvator.ensemble.canvas.action;

import com.alvator.ensemble.EnsembleAction;
import com.alvator.ensemble.canvas.CacheGO;

import java.awt.event.ActionEvent;

public class RefreshCacheAction extends EnsembleAction
{
	public RefreshCacheAction(CacheGO go)
	{
		super("CacheGO.Refresh");
		m_GO = go;
	}

	public void actionPerformed(ActionEvent e)
	{
		new RefreshCacheWorker(m_GO);
	}

	private final CacheGO m_GO;
}
