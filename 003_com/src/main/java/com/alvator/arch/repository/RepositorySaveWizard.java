/*
 * Asks for a repository path on one page, filled in from the current file's path. performFinish
 * splits the path at its last slash, finds that folder in the Repository, and takes the existing
 * file of that name or creates it; getSelection then returns that file. Any failure is shown to
 * the user and returns false.
 */
package com.alvator.arch.repository;

import com.alvator.arch.Elixir;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.i18n.Bundle;
import com.alvator.i18n.I18NUtil;
import com.alvator.ui.wizard.Wizard;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.IOException;

import javax.swing.JTextField;

/**
 * "Save as": asks for the repository path (/fs/folder/name) of the new file, starting from the
 * current one. On finish the file is created when it does not exist; getSelection gives it.
 */
public class RepositorySaveWizard extends Wizard {
	public RepositorySaveWizard(String title, FileObject current) {
		super(title);
		m_Pages.add(new PathPage(current));
	}

	public FileObject getSelection() {
		return m_Selection;
	}

	public boolean performFinish() {
		String path = m_Path.getText().trim();
		int idx = path.lastIndexOf('/');
		Repository r = Elixir.get(Repository.class);
		// A path without a slash, or with only a leading one, has no folder and is refused;
		// "/fs/docs/a.txt" gives folder "/fs/docs" and name "a.txt".
		FileObject folder = (idx > 0) ? r.getFile(path.substring(0, idx)) : null;
		if (folder == null || !folder.isFolder()) {
			Elixir.userError(I18NUtil.getStringOrElse(Bundle.ARCH, "RepositorySaveWizard.NO_FOLDER", "No such folder: ") + path);
			return false;
		}
		try {
			String name = path.substring(idx + 1);
			FileObject fo = folder.getChild(name);
			if (fo != null && fo.isFolder()) {
				Elixir.userError(I18NUtil.getStringOrElse(Bundle.ARCH, "RepositorySaveWizard.IS_FOLDER", "Not a file: ") + path);
				return false;
			}
			// An existing file is reused as it is, so writing its content is left to the caller.
			m_Selection = (fo != null) ? fo : folder.createData(name);
			return true;
		}
		catch (IOException ex) {
			Elixir.error(path, ex);
			return false;
		}
	}

	private class PathPage extends RelativeLayoutWizardPage {
		PathPage(FileObject current) {
			super("Path");
			m_Path = addLabelledField("path");
			m_Path.setText(current == null ? "" : current.getPath());
			stickTop("path");
			putRight("path", "path-label", 10);
		}
	}

	private JTextField m_Path;
	private FileObject m_Selection;
}
