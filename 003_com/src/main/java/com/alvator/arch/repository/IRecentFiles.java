package com.alvator.arch.repository;

import javax.swing.DefaultListModel;

/**
 * Where the recently opened files are kept between runs.
 */
public interface IRecentFiles {
	public void load(DefaultListModel model);

	public void save(DefaultListModel model);
}
