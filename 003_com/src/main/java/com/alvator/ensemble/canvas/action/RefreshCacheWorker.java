/*
 * Deletes a cache element's cache file, if present, and reruns the element through the current
 * DSPanel, showing a progress message meanwhile. The constructor sets the message and starts the
 * worker, construct does the deletion and the rerun, and finished clears the message.
 */
package com.alvator.ensemble.canvas.action;

import com.alvator.arch.Elixir;
import com.alvator.arch.IErrorHandler;
import com.alvator.arch.IViewModel;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.CacheGO;
import com.alvator.ensemble.ds.DSPanel;
import com.alvator.ui.SwingWorker;
import com.alvator.util.FileUtil;

import java.io.File;

public class RefreshCacheWorker extends SwingWorker
{
	public RefreshCacheWorker(CacheGO go)
	{
		// Must be set before start(), since construct reads it.
		m_GO = go;

		IErrorHandler eh = Elixir.get(IErrorHandler.class);
		eh.setProgress("Refreshing cache");

		start();
	}

	public Object construct()
	{
		String filename = m_GO.getUserProperty("Cache_Filename");
		// With no Cache_Filename property nothing is refreshed, and null is returned as in every
		// other case.
		if (filename != null)
		{
			try
			{
				File temp = FileUtil.getTempFile(filename);
				if (temp.exists() && temp.isFile())
					temp.delete();

				IViewModel em = Elixir.get(IViewModel.class);
				DSPanel ds = (DSPanel)em.getCurrentView();
				ds.run(m_GO);
			}
			catch(Exception ex)
			{
				// Failures, including a current view that is not a DSPanel, are reported rather
				// than thrown.
				Elixir.error(I18N.ENSEMBLE.getString("CacheGO.ERROR_REFRESHING_CACHE"), ex);
			}
		}
		return(null);
	}

	public void finished()
	{
		IErrorHandler eh = Elixir.get(IErrorHandler.class);
		eh.setProgress(null);
	}

	private final CacheGO m_GO;
}
