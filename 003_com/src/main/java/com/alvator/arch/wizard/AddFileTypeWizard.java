/*
 * Builds a one-page wizard, titled with the file type's name, whose page shows a scrollable
 * repository tree. Each selection change makes the wizard container recheck its buttons, and the
 * page counts as complete only while the selection is a folder. Finishing copies the tree's
 * current selection into m_Parent, which getSelectedParent then returns.
 */
package com.alvator.arch.wizard;

import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.RepositoryTree;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.Wizard;
import com.alvator.ui.wizard.WizardPage;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.awt.BorderLayout;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Asks for the repository folder that a new file of the type goes into; getSelectedParent gives
 * it once the wizard is finished.
 */
public class AddFileTypeWizard extends Wizard {
	public AddFileTypeWizard(Repository r, FileType fileType) {
		super(fileType.getName());
		m_Tree = new RepositoryTree("AddFileTypeWizard", r, new RepositoryTree.MultiTypeFilter(new FileType[0]));
		m_Pages.add(new FolderPage());
	}

	public boolean performFinish() {
		m_Parent = m_Tree.getSelection();
		// Finish fails only when nothing is selected; whether the selection is a folder is checked
		// by isPageComplete, not here.
		return m_Parent != null;
	}

	public FileObject getSelectedParent() {
		return m_Parent;
	}

	private class FolderPage extends WizardPage {
		FolderPage() {
			super("AddFileTypeWizard", null);
			setTitle(getWindowTitle());
			m_Component.setLayout(new BorderLayout());
			m_Component.add(SwingFactory.newScrollPane("tree-scroll", m_Tree), BorderLayout.CENTER);
			m_Tree.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					// The container can be null before the page is placed in a wizard, and then
					// there are no buttons to update.
					if (getContainer() != null)
						getContainer().updateButtons();
				}
			});
		}

		public boolean isPageComplete() {
			FileObject fo = m_Tree.getSelection();
			return fo != null && fo.isFolder();
		}
	}

	private final RepositoryTree m_Tree;
	private FileObject m_Parent;
}
