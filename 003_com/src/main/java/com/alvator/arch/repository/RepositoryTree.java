package com.alvator.arch.repository;

import com.alvator.arch.Elixir;
import com.alvator.arch.IAdaptable;
import com.alvator.repository.ERFileObject;
import com.alvator.repository.TreeNode;
import com.alvator.repository.TreeNodeFilter;
import com.alvator.repository.tree.FileSystemTreeModel;
import com.alvator.repository.tree.HideBackupFilter;
import com.alvator.repository.tree.ITreeModel;
import com.alvator.repository.tree.RepositoryTreeModel;
import com.alvator.ui.SwingUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;
import com.alvator.v2.repository.Repository;

import java.awt.Component;
import java.util.LinkedList;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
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

	/**
	 * The repository's tree is a RepositoryTreeModel, which follows the repository's file events
	 * and is made and used on the event thread; one file system's tree is a FileSystemTreeModel
	 * whose root, the file system's root, is shown. Both hide backups.
	 */
	private RepositoryTree(final String name, final Repository r, final FileSystem fs, Filter filter) {
		m_FileSystem = fs;
		m_Filter = filter;
		setName(name);
		SwingUtil.invokeAndWait(new Runnable() {
			public void run() {
				m_Model = (fs != null) ? new FileSystemTreeModel(fs, m_Renderer.m_Presentation)
					: new RepositoryTreeModel(name, (r != null) ? r : Elixir.get(Repository.class), m_Renderer.m_Presentation);
				m_Model.setFilter(new TreeNodeFilter() {
					public boolean accept(TreeNode node) {
						return BACKUPS.accept(node) && (!node.isLeaf() || m_Filter == null || m_Filter.accept(fileOf(node)));
					}
				});
				setModel((TreeModel) m_Model);
				setRootVisible(fs != null);
				setShowsRootHandles(true);
				setCellRenderer(m_Renderer);
			}
		});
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
		return (tp == null) ? null : fileOf(tp.getLastPathComponent());
	}

	/**
	 * Selects and shows the file (on the event thread); null clears the selection.
	 */
	public void setSelection(final FileObject fo) {
		if (fo == null) {
			clearSelection();
			return;
		}
		SwingUtil.invokeAndWait(new Runnable() {
			public void run() {
				LinkedList<Object> path = new LinkedList<Object>();
				for (FileObject f = fo; f != null; f = f.getParent())
					path.addFirst(((ERFileObject) f).getAdapter(TreeNode.class));
				if (m_FileSystem == null)
					path.addFirst(getModel().getRoot());
				TreePath tp = new TreePath(path.toArray());
				setSelectionPath(tp);
				scrollPathToVisible(tp);
			}
		});
	}

	/**
	 * Clears the selection and unregisters the model from the repository.
	 */
	public void dispose() {
		clearSelection();
		SwingUtil.invokeAndWait(new Runnable() {
			public void run() {
				m_Model.dispose();
			}
		});
	}

	/**
	 * The file of a tree node; null for the repository's own node.
	 */
	static FileObject fileOf(Object node) {
		Object o = (node instanceof TreeNode) ? ((TreeNode) node).getAdapter(IAdaptable.class) : null;
		return (o instanceof FileObject) ? (FileObject) o : null;
	}

	private static class Renderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			FileObject fo = fileOf(value);
			if (fo != null) {
				setText(m_Presentation.getLabel(fo));
				setIcon(m_Presentation.getIcon(fo));
			}
			return this;
		}

		private final RepositoryPresentation m_Presentation = new RepositoryPresentation();
	}

	private static final TreeNodeFilter BACKUPS = new HideBackupFilter();

	private final FileSystem m_FileSystem;
	private final Filter m_Filter;
	private final Renderer m_Renderer = new Renderer();
	private ITreeModel m_Model;
}
