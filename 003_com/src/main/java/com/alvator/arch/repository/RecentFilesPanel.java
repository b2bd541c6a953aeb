/*
 * Shows the most recently viewed repository files as a clickable list and keeps that list
 * persistent. It listens to the view model, and whenever the current view shows a file, that file
 * moves to the top, the list is capped at five and saved. Saving goes through an IRecentFiles
 * store keyed by the explorer's class name. A single left click reopens a file after re-resolving
 * its path and drops entries that are gone or fail to open, and a popup offers to clear the
 * history. Icons, labels and tips come from the explorer's presentation.
 */
package com.alvator.arch.repository;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirAction;
import com.alvator.arch.IPanelView;
import com.alvator.arch.IRenderable2;
import com.alvator.arch.IViewModel;
import com.alvator.i18n.Bundle;
import com.alvator.ui.LCellRenderer;
import com.alvator.ui.SwingFactory;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class RecentFilesPanel 
implements IViewModel.ModelListener {
	
	public RecentFilesPanel(RepositoryExplorer re) {
		m_RepositoryExplorer = re;
		m_Presentation = m_RepositoryExplorer.getRepositoryPresentation();
		m_RecentFiles = newRecentFiles();
		m_RecentFiles.load(m_Model);
		m_List.setFont(UIManager.getFont("Tree.font"));
		Color panelBackground = UIManager.getColor("Panel.background");
		// The list background is the panel background's packed ARGB value plus one.
		Color listBackground = new Color(panelBackground.getRGB()+1); 
		m_List.setBackground(listBackground);
		m_List.setCellRenderer(new RLCR());
		m_List.addMouseListener(new ML());
		m_List.setModel(m_Model);
		String title = Bundle.ARCH.getString("RecentFilesPanel.TITLE");
		m_List.setBorder(BorderFactory.createTitledBorder(title));
		Dimension sz = m_List.getMinimumSize();
		// Only the minimum width is lowered to 30; the minimum height stays as the list computed
		// it.
		sz.width = 30;
		m_List.setMinimumSize(sz);		
		m_ViewModel = Elixir.get(IViewModel.class);
		m_ViewModel.addModelListener(this);
	}
	
	/**
	 * Reloads from the store and replaces whatever the model currently holds.
	 */
	public void init() {
		m_RecentFiles.load(m_Model);
	}
	
	public JComponent getComponent() {
		return m_List;
	}
	
	/**
	 * The save runs even when addFirst returned early and left the model unchanged.
	 */
	public void viewChanged() {
		IPanelView view = m_ViewModel.getCurrentView();
		if(view!=null) {
			FileObject fo = view.getFileObject();
			if(fo!=null) {
				addFirst(fo);
				m_RecentFiles.save(m_Model);
			}
		}
	}
	
	protected IRecentFiles newRecentFiles() {
		return new LocalRecentFiles(getExplorerId());
	}
	
	protected String getExplorerId() {
		return m_RepositoryExplorer.getClass().getName();
	}
	
	/**
	 * Keeps at most COUNT entries, newest first, with no path twice: a file that is already first
	 * returns early, later copies are removed, and the tail is trimmed before inserting. With
	 * [A,B,C,D,E], opening C gives [C,A,B,D,E], and opening F drops E and gives [F,A,B,C,D].
	 */
	private void addFirst(FileObject fo) {
		String path = fo.getPath();
		if(m_Model.getSize()>0) {
			FileObject fo2 = (FileObject)m_Model.get(0);
			if(path.equals(fo2.getPath())) return;
		}
		// i only advances when nothing was removed, because a removal shifts the next item into
		// slot i.
		for(int i=1;i<m_Model.size();) {
			FileObject fo2 = (FileObject)m_Model.get(i);
			if(path.equals(fo2.getPath())) {
				m_Model.remove(i);
			}
			else ++i;
		}
		while(m_Model.size() >= COUNT) {
			m_Model.remove(m_Model.size()-1);
		}
		m_Model.add(0,fo);
	}
	
	private class RLCR extends LCellRenderer {
		public Component getListCellRendererComponent(
			JList list, Object value, int row, boolean isSelected, boolean hasFocus) {
			// The value is wrapped so the base renderer draws the presentation's icon and label,
			// while the tooltip is taken from the unwrapped value.
			Object wrapped = new Wrapper(value);
			JLabel ret = (JLabel)super.getListCellRendererComponent(
						list,wrapped,row,isSelected, hasFocus);
			ret.setToolTipText(m_Presentation.getTip(value));
			ret.setBorder(null);
			return ret;
		}
	}
	
	private class Wrapper implements IRenderable2 {
		public Wrapper(Object value) {
			m_Value = value;
		}
		public Icon getRenderableIcon() {
			return m_Presentation.getIcon(m_Value);
		}
		public String getRenderableName() {
			return m_Presentation.getLabel(m_Value);
		}
		private final Object m_Value;
	}
	
	private class ML extends MouseAdapter {
		/**
		 * Popup triggers are checked on press, release and click because platforms differ in which
		 * mouse event reports them.
		 */
		public void mousePressed(MouseEvent ev) {
			if(ev.isPopupTrigger()) doPopup(ev);
		}
		public void mouseReleased(MouseEvent ev) {
			if(ev.isPopupTrigger()) doPopup(ev);
		}
		public void mouseClicked(MouseEvent ev) {
			if(ev.isPopupTrigger()) doPopup(ev);
			else {
				int count = ev.getClickCount();
				if (SwingUtilities.isLeftMouseButton(ev) && count == 1) {
					int idx = m_List.locationToIndex(ev.getPoint());
					// locationToIndex returns the nearest row even for a click below the last one,
					// so the bounds test ensures the click actually hit a row.
					if(idx >= 0 && m_List.getCellBounds(idx,idx).contains(ev.getPoint())) {
						FileObject fo = (FileObject)m_Model.get(idx); 
						Repository r = Elixir.get(Repository.class);
						// The stored object is resolved again by path so that a file removed from
						// the repository is caught before opening.
						FileObject current = r.getFile(fo.getPath());
						if(current == null) {
							Elixir.userError(Bundle.ARCH.getString("RecentFilesPanel.FILE_NO_LONGER_AVAILABLE"));
							m_Model.remove(idx);
						}
						else {
							try {
								if(current!=null) {
									IPanelView pv = m_ViewModel.openFile(current);
									if(pv==null) {// File can't be opened, remove from list
										m_Model.remove(idx);
									}
								}
							}
							catch(Throwable t) {
								// opening failed, log the cause and remove from list
								Elixir.error(fo.getPath(), t);
								m_Model.remove(idx);
							}
						}
						// The selection is cleared after every handled click, whether the entry
						// stayed or was removed.
						m_List.clearSelection();
					}
				} 
			}
		}
		protected void doPopup(MouseEvent ev) {
				JPopupMenu pm = new JPopupMenu();
				pm.add(new ClearHistoryAction());
				pm.show(m_List,ev.getX(),ev.getY());
		}
	}
	
	private class ClearHistoryAction extends ElixirAction {
		public ClearHistoryAction() {
			super(Bundle.ARCH,"RecentFilesPanel.CLEAR_HISTORY");
		}
		public void actionPerformed(ActionEvent e) {
			// Saving the empty model persists the cleared history.
			m_Model.removeAllElements();
			m_RecentFiles.save(m_Model);
		}
	}
	
	final RepositoryExplorer m_RepositoryExplorer;
	final RepositoryPresentation m_Presentation;
	private final JList m_List = SwingFactory.newList();
	private final DefaultListModel m_Model = new DefaultListModel();
	private IViewModel m_ViewModel;
	private IRecentFiles m_RecentFiles;
	private static final int COUNT = 5;
}
