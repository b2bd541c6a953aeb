/*
 * Shows the registered Repository in a RepositoryTree inside a modal dialog with OK and Cancel. A
 * tree selection listener keeps OK enabled only while canTake accepts the selection, and both OK
 * and a double click on a non-folder go through ok, which sets m_IsOk before hiding and disposing
 * of the dialog. Only ok sets m_IsOk, so a caller checks isOk before reading getSelection.
 */
package com.alvator.arch.repository;

import com.alvator.arch.Elixir;
import com.alvator.ui.EscapableDialog;
import com.alvator.ui.SwingFactory;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * A modal dialog that picks a file (or a folder, unless that is turned off) from a
 * RepositoryTree. OK is enabled while the selection can be taken; a double click on a file takes
 * it. isOk tells whether the user chose.
 */
public class RepositoryChooser extends EscapableDialog {
	private static final long serialVersionUID = 1L;

	public RepositoryChooser(JFrame frame, String title, FileType type) {
		this(frame, title, new RepositoryTree("RepositoryChooser", Elixir.get(Repository.class), type));
	}

	public RepositoryChooser(JFrame frame, String title, RepositoryTree.MultiTypeFilter filter) {
		this(frame, title, new RepositoryTree("RepositoryChooser", Elixir.get(Repository.class), filter));
	}

	private RepositoryChooser(JFrame frame, String title, RepositoryTree tree) {
		super(frame, true);
		setTitle(title);
		m_Tree = tree;
		m_Tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				m_Ok.setEnabled(canTake(m_Tree.getSelection()));
			}
		});
		m_Tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				FileObject fo = m_Tree.getSelection();
				// A double click takes only a file, even when folders may be chosen.
				if (e.getClickCount() == 2 && fo != null && !fo.isFolder())
					ok();
			}
		});
		// Starts disabled until the selection listener sees a selection that can be taken.
		m_Ok.setEnabled(false);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(m_Ok);
		buttons.add(SwingFactory.newCancelButton(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		}));
		getContentPane().add(SwingFactory.newScrollPane("tree-scroll", m_Tree), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(350, 450);
		setLocationRelativeTo(frame);
	}

	public void setCanSelectFolders(boolean canSelectFolders) {
		m_CanSelectFolders = canSelectFolders;
		// Rechecked at once, so turning folders off while a folder is selected disables OK.
		m_Ok.setEnabled(canTake(m_Tree.getSelection()));
	}

	public boolean isOk() {
		return m_IsOk;
	}

	public FileObject getSelection() {
		return m_Tree.getSelection();
	}

	public void setSelection(FileObject fo) {
		m_Tree.setSelection(fo);
	}

	private boolean canTake(FileObject fo) {
		// No selection is never taken; a folder is taken only while m_CanSelectFolders is true.
		return fo != null && (m_CanSelectFolders || !fo.isFolder());
	}

	private void ok() {
		if (!canTake(m_Tree.getSelection()))
			return;
		m_IsOk = true;
		setVisible(false);
		dispose();
	}

	private final RepositoryTree m_Tree;
	/**
	 * Field initializers run before the constructor body, so the button exists when the
	 * constructor disables it and adds it to the panel.
	 */
	private final JButton m_Ok = SwingFactory.newOkButton(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			ok();
		}
	});
	private boolean m_CanSelectFolders = true;
	private boolean m_IsOk;
}
