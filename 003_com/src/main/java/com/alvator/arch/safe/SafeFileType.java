/*
 * Defines the Safe file type, with its "safe" extension, icon and data flavor, and supplies its
 * actions and view. The add and properties actions exist only when the licence is not read-only;
 * otherwise they are null and the popup offers only Open. createView takes the password either
 * from the "InitialPassword" attribute that AddSafePage sets or from a PasswordDialog, then builds
 * a SafePanel.
 */
package com.alvator.arch.safe;

import com.alvator.arch.ArchAction;
import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IPanelView;
import com.alvator.arch.licence.LicenceUtil;
import com.alvator.arch.repository.BasicRepositoryActions;
import com.alvator.arch.repository.FileType;
import com.alvator.i18n.Bundle;
import com.alvator.i18n.I18NUtil;
import com.alvator.v2.repository.FileObject;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * A File Type for a Safe
 */
public class SafeFileType extends FileType {
	
	public static final DataFlavor SAFE_FLAVOR = new DataFlavor("application/x-repository-safe", null);
	
	public SafeFileType() {
		super("Safe", "safe", Icons.SAFE, SAFE_FLAVOR);
	}
	
	/**
	 * @see FileType#getAddAction(FileObject)
	 */
	public Action getAddAction(FileObject parent) {
		if (isEditable()) {
			return new AddSafe(parent);
		}
		return null;
	}
	
	/**
	 * @see FileType#getPropertiesAction(FileObject)
	 */
	public Action getPropertiesAction(FileObject fo) {
		if (isEditable()) {
			return new EditSafe(fo);
		}
		return null;
	}

	/**
	 * @see FileType#getPopupActions(FileObject)
	 */
	public Action[] getPopupActions(FileObject fo) {
		if (isEditable()) {
			return new Action[] { BasicRepositoryActions.getOpenFile(fo),
				getPropertiesAction(fo) };
		}
		return new Action[] { BasicRepositoryActions.getOpenFile(fo) };
	}
	
	/**
	 * @see FileType#createView(FileObject)
	 */
	public IPanelView createView(final FileObject fo) {
    	// The attribute is cleared later on the event thread, so it serves one open only, and
    	// later opens prompt for the password.
    	String password = (String)fo.getAttribute("InitialPassword");
    	if (password != null) {
    		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
		    		fo.setAttribute("InitialPassword", null);
				}
    		});
    	}
		try {
	    	if (password == null) {
		    	PasswordDialog dlg = new PasswordDialog();
			    ElixirFrame f = Elixir.get(ElixirFrame.class);
		    	dlg.setLocationRelativeTo(f.getFrame());
		    	f.showModal(dlg);
		    	// If the dialog is cancelled or closed, no view is created.
		    	if (!dlg.isOk()) {
		    		return null;
		    	}
		    	password = dlg.getPassword();
	    	}
	    	if (password == null) {
	    		return null;
	    	}
			return new SafePanel(fo, password);
		} catch (Exception ex) {
			// Any failure while building the panel is reported with the file name, and no view is
			// returned.
			Elixir.error(I18NUtil.getString(Bundle.ARCH, "Safe.CANT_OPEN", fo.getName()), ex);
			return null;
		}
	}

	/**
	 * Return whether the File Type is editable
	 */
	public static boolean isEditable() {
		return !LicenceUtil.isReadOnly();
	}
	
	/**
	 * AddSafe and EditSafe both open a SafeWizard in the same way and differ only in the
	 * FileObject they pass: the parent folder for adding, the Safe file for editing.
	 */
	private static class AddSafe extends ArchAction {
		
		private static final long serialVersionUID = 1L;
		
		public AddSafe(FileObject fo) {
			super("Repository.AddSafe");
			m_FileObject = fo;
		}
		
		public void actionPerformed(ActionEvent ev) {
			ElixirFrame f = Elixir.get(ElixirFrame.class);
			f.showWizard(new SafeWizard(m_FileObject));
		}
		
		private FileObject m_FileObject;
	}
	
	private static class EditSafe extends ArchAction {
		
		private static final long serialVersionUID = 1L;
		
		public EditSafe(FileObject fo) {
			super("Repository.OpenSafeProperties");
			m_FileObject = fo;
		}
		
		public void actionPerformed(ActionEvent ev) {
			ElixirFrame f = Elixir.get(ElixirFrame.class);
			f.showWizard(new SafeWizard(m_FileObject));
		}
		
		private FileObject m_FileObject;
	}
}
