package com.alvator.arch;

public interface IDesigner {
	public void collapseRepositoryExplorer();

	public void expandRepositoryExplorer();
}
