package com.alvator.arch.repository;

import com.alvator.arch.Elixir;
import com.alvator.arch.IUINavigator;
import com.alvator.arch.UINavigatorPath;
import com.alvator.repository.ERFileObject;
import com.alvator.repository.TreeNode;
import com.alvator.repository.tree.HideBackupFilter;
import com.alvator.repository.tree.RepositoryTreeModel;
import com.alvator.ui.SwingUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The designer's tree of the repository: its file systems, their folders and files. A double
 * click runs the file type's default action; a right click shows the registered
 * IRepositoryPopupActions menu; a drag carries the selected file's path. The file types known
 * to the designer are registered here.
 */
public class RepositoryExplorer implements IUINavigator {
	public static final DataFlavor FILE_FLAVOR = new DataFlavor("application/x-repository-file", null);

	/**
	 * The tree shows a RepositoryTreeModel of the repository, which follows its file events and
	 * hides backups; the model is made and used on the event thread.
	 */
	public RepositoryExplorer() {
		SwingUtil.invokeAndWait(new Runnable() {
			public void run() {
				m_Model = new RepositoryTreeModel("RepositoryExplorer", getRepository(), m_Presentation);
				m_Model.setFilter(new HideBackupFilter());
				m_Tree = new JTree(m_Model);
				m_Tree.setRootVisible(false);
				m_Tree.setShowsRootHandles(true);
				m_Tree.setCellRenderer(new Renderer());
				m_Tree.addMouseListener(new ML());
				// A drag needs a display; without one (the headless tests) the tree only exports.
				m_Tree.setDragEnabled(!GraphicsEnvironment.isHeadless());
				m_Tree.setTransferHandler(new TH());
				m_ScrollPane = new JScrollPane(m_Tree);
			}
		});
	}

	public Repository getRepository() {
		return Elixir.get(Repository.class);
	}

	public JComponent getComponent() {
		return m_ScrollPane;
	}

	public RepositoryPresentation getRepositoryPresentation() {
		return m_Presentation;
	}

	public void addFileType(FileType type) {
		m_FileTypes.add(type);
	}

	public List<FileType> getFileTypes() {
		return Collections.unmodifiableList(m_FileTypes);
	}

	/**
	 * The registered type that accepts the file; null when none does.
	 */
	public FileType getFileType(FileObject fo) {
		for (FileType type : m_FileTypes) {
			if (type.accepts(fo))
				return type;
		}
		return null;
	}

	/**
	 * The registered type with the MIME type; null when none has it.
	 */
	public FileType getFileType(String mimeType) {
		for (FileType type : m_FileTypes) {
			if (mimeType.equals(type.getMimeType()))
				return type;
		}
		return null;
	}

	/**
	 * Shows and selects the file, re-reading the tree first so that a new file is found. Runs on
	 * the event thread, where the tree also follows the repository's file events.
	 */
	public void select(final FileObject fo) {
		SwingUtil.invokeAndWait(new Runnable() {
			public void run() {
				refresh();
				TreePath tp = m_Model.getTreePath(((ERFileObject) fo).getAdapter(TreeNode.class));
				m_Tree.setSelectionPath(tp);
				m_Tree.scrollPathToVisible(tp);
			}
		});
	}

	/**
	 * The selected files; empty when nothing is selected.
	 */
	public List<FileObject> getSelection() {
		List<FileObject> ret = new ArrayList<FileObject>();
		TreePath[] tps = m_Tree.getSelectionPaths();
		for (int i = 0; tps != null && i < tps.length; i++) {
			FileObject fo = RepositoryTree.fileOf(tps[i].getLastPathComponent());
			if (fo != null)
				ret.add(fo);
		}
		return ret;
	}

	/**
	 * Re-reads the whole tree.
	 */
	public void refresh() {
		SwingUtil.invokeAndWait(new Runnable() {
			public void run() {
				m_Model.fireStructureChangedEvent(new TreePath(m_Model.getRoot()));
			}
		});
	}

	/**
	 * The next step names a repository file (as "/fs/path"), which is selected and opened.
	 */
	public void showUINavigator(UINavigatorPath path) {
		if (path.hasNext()) {
			FileObject fo = getRepository().getFile(path.next());
			if (fo != null) {
				select(fo);
				runDefaultAction(fo);
			}
		}
	}

	private void runDefaultAction(FileObject fo) {
		FileType type = fo.isData() ? getFileType(fo) : null;
		Action a = (type == null) ? null : type.getDefaultAction(fo);
		if (a != null && a.isEnabled())
			a.actionPerformed(new ActionEvent(m_Tree, ActionEvent.ACTION_PERFORMED, "open"));
	}

	private class ML extends MouseAdapter {
		public void mousePressed(MouseEvent e) { popup(e); }

		public void mouseReleased(MouseEvent e) { popup(e); }

		public void mouseClicked(MouseEvent e) {
			FileObject fo = fileAt(e);
			if (fo != null && e.getClickCount() == 2 && fo.isData())
				runDefaultAction(fo);
		}

		private void popup(MouseEvent e) {
			FileObject fo = fileAt(e);
			IRepositoryPopupActions actions = Elixir.get(IRepositoryPopupActions.class);
			if (!e.isPopupTrigger() || fo == null || actions == null)
				return;
			m_Tree.setSelectionPath(m_Tree.getPathForLocation(e.getX(), e.getY()));
			JPopupMenu pm = (fo.getParent() == null) ? actions.getRootPopupActions(RepositoryExplorer.this, fo)
				: fo.isFolder() ? actions.getFolderPopupActions(RepositoryExplorer.this, fo)
				: actions.getDataPopupActions(RepositoryExplorer.this, fo);
			pm.show(m_Tree, e.getX(), e.getY());
		}

		private FileObject fileAt(MouseEvent e) {
			TreePath tp = m_Tree.getPathForLocation(e.getX(), e.getY());
			return (tp == null) ? null : RepositoryTree.fileOf(tp.getLastPathComponent());
		}
	}

	/**
	 * Drags the selected file as its repository path ("/fs/path"), under FILE_FLAVOR and under
	 * its file type's flavour, which the drop targets read.
	 */
	private class TH extends TransferHandler {
		private static final long serialVersionUID = 1L;

		public int getSourceActions(JComponent c) {
			return COPY;
		}

		protected Transferable createTransferable(JComponent c) {
			TreePath tp = m_Tree.getSelectionPath();
			final FileObject fo = (tp == null) ? null : RepositoryTree.fileOf(tp.getLastPathComponent());
			if (fo == null || !fo.isData())
				return null;
			FileType type = getFileType(fo);
			DataFlavor own = (type == null) ? null : type.getFlavor();
			final DataFlavor[] flavors = (own == null || own.equals(FILE_FLAVOR)) ? new DataFlavor[] { FILE_FLAVOR }
				: new DataFlavor[] { FILE_FLAVOR, own };
			return new Transferable() {
				public DataFlavor[] getTransferDataFlavors() {
					return flavors;
				}

				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return Arrays.asList(flavors).contains(flavor);
				}

				public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
					if (!isDataFlavorSupported(flavor))
						throw new UnsupportedFlavorException(flavor);
					return fo.getPath();
				}
			};
		}
	}

	private class Renderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			FileObject fo = RepositoryTree.fileOf(value);
			if (fo != null) {
				setText(m_Model.getLabel(fo));
				setIcon(m_Model.getIcon(fo));
				setToolTipText(m_Presentation.getTip(fo));
			}
			return this;
		}
	}

	private final List<FileType> m_FileTypes = new ArrayList<FileType>();
	private final RepositoryPresentation m_Presentation = new RepositoryPresentation();
	/**
	 * The file systems' roots, then each folder's children in the repository's order, without
	 * backups.
	 */
	private RepositoryTreeModel m_Model;
	private JTree m_Tree;
	private JScrollPane m_ScrollPane;
}
