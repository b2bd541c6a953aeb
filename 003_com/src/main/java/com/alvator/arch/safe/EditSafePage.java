/*
 * Wizard page that renames an existing Safe file and optionally changes its password. Its checks
 * match the add page, except that the three password fields are optional as a group: once any of
 * them holds text, the old and new passwords are required and the repeat must match. doFinish
 * first re-encrypts the Safe, either through the open SafePanel stored in the "PanelView"
 * attribute or directly from the file bytes. It then renames the file while holding a file lock.
 */
package com.alvator.arch.safe;

import com.alvator.arch.Elixir;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.i18n.Bundle;
import com.alvator.v2.repository.FileUtil;
import com.alvator.ui.LabelledPanel;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;

import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The page of the edit Safe Wizard, for renaming a Safe and changing its password
 */
class EditSafePage extends RelativeLayoutWizardPage implements IFinishPage {
	
    public EditSafePage(FileObject child) {
    	super(Bundle.ARCH.getString("SafeWizard.EDIT_TITLE"), null);
		Bundle.ARCH_MAP.injectObject(null, this, "EditSafePage");
		m_Child = child;
    }
    
    /**
     * @see Wizard.Page#setWizard(Wizard)
     */
    public void setWizard(IWizard wizard) {
		super.setWizard(wizard);
		buildComponent();
    }

	/**
	 * @see IFinishPage#doFinish()
	 */
	public void doFinish() {
		String name = m_Name.getText();
		if (!name.endsWith(".safe")) {
			name = name + ".safe";
		}
		boolean nameChanged = !m_Child.getName().equals(name);
		String oldPassword = new String(m_OldPassword.getPassword());
		String newPassword = new String(m_Password.getPassword());
		// With the name unchanged and the old password empty, nothing is written. isPageComplete
		// rejects a new password entered without the old one.
		if (nameChanged || StringUtil.notEmpty(oldPassword)) {
			if (StringUtil.notEmpty(oldPassword)) {
	    		// If the Safe is open, the panel holds its current password and content, so the
	    		// change goes through the panel's save. Otherwise the file bytes are decrypted and
	    		// encrypted again.
	    		SafePanel panel = (SafePanel)m_Child.getAttribute("PanelView");
	    		if (panel != null) {
	    			String panelPassword = panel.getPassword();
					// A wrong old password ends the whole finish, so the rename is skipped as
					// well.
					if (!panelPassword.equals(oldPassword)) {
						Elixir.error(Bundle.ARCH.getString("EditSafePage.INCORRECT_OLD_PASSWORD"));
						return;
					}
					panel.setPassword(newPassword);
					try {
						panel.save();
					} catch (Exception ex) {
						// A failed save is reported but does not return, so a pending rename still
						// runs.
						Elixir.error(Bundle.ARCH.getString("EditSafePage.SAVE_ERROR"), ex);
					}
	    		} else {
	    			try {
	    				byte[] bytes = FileUtil.getBytes(m_Child);
		    			Safe safe = new Safe(bytes);
		    			// unlock throws RuntimeException when decryption fails. The catch reports
		    			// it and returns before the file is overwritten or renamed.
		    			safe.unlock(oldPassword);
			    		safe.lock(newPassword);
			    		byte[] bytes2 = safe.getBytes();
			    		FileUtil.putBytes(m_Child, bytes2);
	    			} catch (Exception ex) {
	    				Elixir.error(Bundle.ARCH.getString("EditSafePage.CANNOT_UPDATE"), ex);
	    				return;
	    			}
	    		}
			}
			if (nameChanged) {
				FileLock lock = null;
				try {
					// The lock covers both the rename and the explorer selection. The finally
					// block releases it even when either one throws.
					lock = m_Child.lock();
					m_Child.rename(lock, name);

					RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
					re.select(m_Child);
				} catch (IOException ex) {
					Elixir.error(Bundle.ARCH.getString("EditSafePage.CANNOT_RENAME"), ex);
				} finally {
					if (lock != null) {
						lock.releaseLock();
					}
				}
			}
		}
	}
	
	/**
	 * @see Wizard.Page#isPageComplete()
	 */
	public boolean isPageComplete() {
		setError(null);
		
		String name = m_Name.getText();
		boolean ok = name.length() > 0;
		SafeWizard sw = (SafeWizard)m_Wizard;
		if (ok) {
			ok = sw.isValidNewName(name);
			if (!ok) {
				setError(Bundle.ARCH.getString("Wizard.NAME_EXISTS"));
			}
		} else {
			setError(Bundle.ARCH.getString("Wizard.NAME_REQUIRED"));
		}
		
		if (ok) {
			ok = sw.isValidCharacter(name);
			if (!ok) {
				setError(Bundle.ARCH.getString("AddSafePage.NON_VALID_CHARACTER"));
			}
		}
		
		if (ok) {
			String pass = new String(m_OldPassword.getPassword());
			String pass1 = new String(m_Password.getPassword());
			String pass2 = new String(m_Password2.getPassword());
			// The password rules apply only if some field has text. For example, old "a" with new
			// and repeat left empty gives NEW_PASSWORD_REQUIRED.
			if (StringUtil.notEmpty(pass) || StringUtil.notEmpty(pass1) || StringUtil.notEmpty(pass2)) {
				if (StringUtil.isEmpty(pass)) {
					setError(Bundle.ARCH.getString("EditSafePage.OLD_PASSWORD_REQUIRED"));
					ok = false;
				} else if (StringUtil.isEmpty(pass1)) {
					setError(Bundle.ARCH.getString("EditSafePage.NEW_PASSWORD_REQUIRED"));
					ok = false;
				} else if (!pass2.equals(pass1)) {
					setError(Bundle.ARCH.getString("SafeWizard.REPEAT_MUST_MATCH"));
					ok = false;
				}
			}
		}
		m_Wizard.getContainer().updateMessage();
		return ok;
	}
		    
    /**
     * Build the Component for the Page
     */
    protected void buildComponent() {
    	m_Name = addLabelledField("name");
    	// With a null child the name field starts empty; otherwise it shows the file's current
    	// name.
    	if (m_Child != null) {
    		m_Name.setText(m_Child.getName());
    	}
		m_Name.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));

		LabelledPanel pwd = new LabelledPanel();
		m_Component.add("pwd", pwd);
		pwd.setBorder(BorderFactory.createTitledBorder(Bundle.ARCH.getString("Safe.ChangePassword")));
		// These password fields are created with the object, unlike m_Name, so they can be placed
		// in the titled panel here.
		pwd.addItem("old", SwingFactory.newLabel("old-label"), m_OldPassword);
		m_OldPassword.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));
		pwd.addItem("pass", SwingFactory.newLabel("pass-label"), m_Password);
		m_Password.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));
		pwd.addItem("pass2", SwingFactory.newLabel("pass2-label"), m_Password2);
		m_Password2.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));
		Bundle.ARCH_MAP.injectComponents("EditSafePage.", m_Component);
		
		stickTop("name");
		putRight("name", "name-label", 10);
		putBelow("pwd", "name", 10);
		stickLeft("pwd");
		stickRight("pwd");
    }
    
    private FileObject m_Child;
    private JTextField m_Name;
    private final JPasswordField m_OldPassword = new JPasswordField();
	private final JPasswordField m_Password = new JPasswordField();
	private final JPasswordField m_Password2 = new JPasswordField();
}
