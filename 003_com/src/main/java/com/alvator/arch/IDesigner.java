package com.alvator.arch;

/**
 * The main window's layout: the repository explorer beside the current view. It follows the
 * view model and saves its divider when the designer closes.
 */
public interface IDesigner extends IViewModel.ModelListener, IStateHolder {
	public void collapseRepositoryExplorer();

	public void expandRepositoryExplorer();
}
