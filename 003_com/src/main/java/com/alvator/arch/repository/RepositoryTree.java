package com.alvator.arch.repository;

import com.alvator.arch.Elixir;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;
import com.alvator.v2.repository.Repository;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A tree of the repository's file systems (or of one file system) for choosers and wizard pages:
 * folders, and the files its filter accepts, shown as the RepositoryExplorer shows them.
 */
public class RepositoryTree extends JTree {
	private static final long serialVersionUID = 1L;

	/**
	 * Which files the tree shows; folders are always shown.
	 */
	public interface Filter {
		boolean accept(FileObject fo);
	}

	/**
	 * Accepts the files of any of the given types.
	 */
	public static class MultiTypeFilter implements Filter {
		public MultiTypeFilter(FileType[] types) {
			m_Types = types;
		}

		public boolean accept(FileObject fo) {
			for (FileType type : m_Types) {
				if (type != null && type.accepts(fo))
					return true;
			}
			return false;
		}

		private final FileType[] m_Types;
	}

	/**
	 * The repository's file systems, showing only the files of the type (all files when the
	 * type is null).
	 */
	public RepositoryTree(String name, Repository r, FileType type) {
		this(name, r, (type == null) ? null : new MultiTypeFilter(new FileType[] { type }));
	}

	public RepositoryTree(String name, Repository r, Filter filter) {
		this(name, r, null, filter);
	}

	/**
	 * One file system with all its files.
	 */
	public RepositoryTree(String name, FileSystem fs) {
		this(name, null, fs, null);
	}

	private RepositoryTree(String name, Repository r, FileSystem fs, Filter filter) {
		m_Repository = r;
		m_FileSystem = fs;
		m_Filter = filter;
		setName(name);
		setModel(new RepositoryExplorer.FolderModel() {
			List<Object> children(Object parent) {
				return RepositoryTree.this.children(parent);
			}
		});
		setRootVisible(false);
		setShowsRootHandles(true);
		setCellRenderer(m_Renderer);
	}

	/**
	 * The renderer that shows files with their RepositoryPresentation label and icon, for
	 * renderers that wrap it.
	 */
	public TreeCellRenderer getRepositoryRenderer() {
		return m_Renderer;
	}

	/**
	 * The selected file or folder; null when nothing is selected.
	 */
	public FileObject getSelection() {
		TreePath tp = getSelectionPath();
		Object o = (tp == null) ? null : tp.getLastPathComponent();
		return (o instanceof FileObject) ? (FileObject) o : null;
	}

	/**
	 * Selects and shows the file; null clears the selection.
	 */
	public void setSelection(FileObject fo) {
		if (fo == null) {
			clearSelection();
			return;
		}
		LinkedList<Object> path = new LinkedList<Object>();
		for (FileObject f = fo; f != null; f = f.getParent())
			path.addFirst(f);
		path.addFirst(RepositoryExplorer.ROOT);
		TreePath tp = new TreePath(path.toArray());
		setSelectionPath(tp);
		scrollPathToVisible(tp);
	}

	public void dispose() {
		clearSelection();
	}

	private List<Object> children(Object parent) {
		List<Object> ret = new ArrayList<Object>();
		if (parent == RepositoryExplorer.ROOT) {
			if (m_FileSystem != null)
				ret.add(m_FileSystem.getRoot());
			else {
				Repository r = (m_Repository != null) ? m_Repository : Elixir.get(Repository.class);
				for (FileSystem fs : r.getFileSystems())
					ret.add(fs.getRoot());
			}
		}
		else if (((FileObject) parent).isFolder()) {
			FileObject[] kids = ((FileObject) parent).getChildren().clone();
			Arrays.sort(kids, RepositoryExplorer.FOLDERS_FIRST);
			for (FileObject kid : kids) {
				if (kid.isFolder() || m_Filter == null || m_Filter.accept(kid))
					ret.add(kid);
			}
		}
		return ret;
	}

	private static class Renderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if (value instanceof FileObject) {
				setText(m_Presentation.getLabel(value));
				setIcon(m_Presentation.getIcon(value));
			}
			return this;
		}

		private final RepositoryPresentation m_Presentation = new RepositoryPresentation();
	}

	private final Repository m_Repository;
	private final FileSystem m_FileSystem;
	private final Filter m_Filter;
	private final Renderer m_Renderer = new Renderer();
}
