package com.alvator.arch.repository;

import com.alvator.arch.Elixir;
import com.alvator.ui.IPresentation;
import com.alvator.v2.repository.FileObject;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * How repository files are shown: the icon of their file type (else the tree's folder or leaf
 * icon), their name, and their path as tip.
 */
public class RepositoryPresentation implements IPresentation {
	public Icon getIcon(Object o) {
		FileObject fo = (FileObject) o;
		RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
		FileType type = (re == null || fo.isFolder()) ? null : re.getFileType(fo);
		if (type != null && type.getRenderableIcon() != null)
			return type.getRenderableIcon();
		return UIManager.getIcon(fo.isFolder() ? "Tree.closedIcon" : "Tree.leafIcon");
	}

	public String getLabel(Object o) {
		FileObject fo = (FileObject) o;
		return (fo.getParent() == null) ? fo.getFileSystem().getName() : fo.getName();
	}

	public String getTip(Object o) {
		return ((FileObject) o).getPath();
	}
}
