package com.alvator.arch.safe;

import com.alvator.i18n.Bundle;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.Wizard;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileUtil;

/**
 * The wizard that adds a Safe to a folder, or renames a Safe and changes its password. A folder
 * starts an add, a Safe file an edit.
 */
public class SafeWizard extends Wizard {

	public SafeWizard(FileObject fo) {
		super(null);
		if (fo.isFolder()) {
			m_Parent = fo;
			m_Child = null;
			m_WindowTitle = Bundle.ARCH.getString("SafeWizard.ADD_TITLE");
			m_Page = new AddSafePage(fo);
		} else {
			m_Parent = fo.getParent();
			m_Child = fo;
			m_WindowTitle = Bundle.ARCH.getString("SafeWizard.EDIT_TITLE");
			m_Page = new EditSafePage(fo);
		}
		m_Page.setWizard(this);
		m_Pages.add(m_Page);
	}

	public boolean performFinish() {
		m_Page.doFinish();
		return true;
	}

	/**
	 * Whether no other file of the folder has the name, ".safe" added when it is missing. When
	 * editing, the Safe's own name stays valid.
	 */
	public boolean isValidNewName(String name) {
		if (!name.endsWith(".safe")) {
			name = name + ".safe";
		}
		FileObject fo = m_Parent.getChild(name);
		return fo == null || (m_Child != null && fo.equals(m_Child));
	}

	/**
	 * Whether the name holds none of the characters a repository name cannot hold ("/", "\" and
	 * ":").
	 */
	public boolean isValidCharacter(String name) {
		return FileUtil.isValidFileSystemName(name);
	}

	private final FileObject m_Parent;
	private final FileObject m_Child;
	private final IFinishPage m_Page;
}
