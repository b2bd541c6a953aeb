/*
 * Deletes the cache file named by a cache element's Cache_Filename property, resolved through
 * FileUtil.getTempFile.
 */
package com.alvator.ensemble.canvas.action;

import com.alvator.ensemble.EnsembleAction;
import com.alvator.ensemble.canvas.CacheGO;
import com.alvator.util.FileUtil;

import java.awt.event.ActionEvent;
import java.io.File;

public class ClearCacheAction extends EnsembleAction
{
	public ClearCacheAction(CacheGO go)
	{
		super("CacheGO.Clear");
		m_GO = go;

		// Enable the action only if cache file exists

		String filename = m_GO.getUserProperty("Cache_Filename");
		// The enabled state is decided once, here, from whether the file existed when the action
		// was built. Nothing shown updates it after the file is deleted.
		if (filename != null)
		{
			File temp = FileUtil.getTempFile(filename);
			setEnabled(temp.exists() && temp.isFile());
		}
		else
		{
			setEnabled(false);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		String filename = m_GO.getUserProperty("Cache_Filename");
		File temp = FileUtil.getTempFile(filename);
		temp.delete();
	}

	private final CacheGO m_GO;
}
