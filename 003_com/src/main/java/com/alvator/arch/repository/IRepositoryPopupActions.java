/*
 * RepositoryExplorer calls one of these on a popup trigger: the root method for a node without a
 * parent, otherwise the folder or the data method.
 */
package com.alvator.arch.repository;

import com.alvator.v2.repository.FileObject;

import javax.swing.JPopupMenu;

/**
 * The context menus of the repository explorer.
 */
public interface IRepositoryPopupActions {
	public JPopupMenu getFolderPopupActions(RepositoryExplorer re, FileObject fo);

	public JPopupMenu getDataPopupActions(RepositoryExplorer re, FileObject fo);

	public JPopupMenu getRootPopupActions(RepositoryExplorer re, FileObject fo);
}
