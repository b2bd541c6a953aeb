/*
 * Wizard page that collects a name and a password typed twice, checks them on every call to
 * isPageComplete, and on finish creates a new locked Safe file under the parent folder and opens
 * it. buildComponent runs from setWizard rather than the constructor because the FieldWatcher
 * instances it attaches need m_Wizard to be set. isPageComplete shows only the first failing check
 * through setError. doFinish writes the encrypted bytes, selects the new file in the explorer, and
 * passes the password to the opening view through a file attribute.
 */
package com.alvator.arch.safe;

import com.alvator.arch.Elixir;
import com.alvator.arch.IViewModel;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.i18n.Bundle;
import com.alvator.v2.repository.FileUtil;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;

import java.io.IOException;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The page of the add Safe Wizard
 */
class AddSafePage extends RelativeLayoutWizardPage implements IFinishPage {
	
    public AddSafePage(FileObject parent) {
		super(Bundle.ARCH.getString("SafeWizard.ADD_TITLE"), null);
		Bundle.ARCH_MAP.injectObject(null, this, "AddSafePage");
		m_Parent = parent;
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
		// Adds the extension only when it is missing, so "notes" becomes "notes.safe" and
		// "notes.safe" stays as it is.
		if (!name.endsWith(".safe")) {
			name = name + ".safe";
		}
		try {
			FileObject child = m_Parent.createData(name);
			// A new Safe starts unlocked with empty text, so lock encrypts an empty body, and
			// getBytes works only after that lock.
			Safe safe = new Safe();
			String password = new String(m_Password.getPassword());
			safe.lock(password);
			FileUtil.putBytes(child, safe.getBytes());    

			RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
			re.select(child);
			
			// The attribute must be set before openFile, because SafeFileType.createView reads it
			// to skip the password dialog.
			child.setAttribute("InitialPassword", password);
			IViewModel vm = Elixir.get(IViewModel.class);
			vm.openFile(child);
	    } catch (IOException ex) {
			// An IOException from any step lands here, and by then createData may already have
			// made the file.
			Elixir.error(Bundle.ARCH.getString("AddSafePage.CANT_CREATE"), ex);
		}
	}
	
	/**
	 * @see Wizard.Page#isPageComplete()
	 */
	public boolean isPageComplete() {
		// Clears any earlier error so that a page that now passes shows no stale message.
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
		
		// Each later check runs only while ok is still true, so the order is empty name, existing
		// name, bad character, missing password, mismatch.
		if (ok) {
			ok = sw.isValidCharacter(name);
			if (!ok) {
				setError(Bundle.ARCH.getString("AddSafePage.NON_VALID_CHARACTER"));
			}
		}
		
		if (ok) {
			String pass1 = new String(m_Password.getPassword());
			if (StringUtil.isEmpty(pass1)) {
				setError(Bundle.ARCH.getString("AddSafePage.PASSWORD_REQUIRED"));
				ok = false;
			} else {
				String pass2 = new String(m_Password2.getPassword());
				if (!pass2.equals(pass1)) {
					setError(Bundle.ARCH.getString("SafeWizard.REPEAT_MUST_MATCH"));
					ok = false;
				}
			}
		}
		// Pushes the error set above, or its absence, to the wizard container.
		m_Wizard.getContainer().updateMessage();
		return ok;
	}
		    
    /**
     * Build the Component for the Page
     */
    protected void buildComponent() {
    	// The fields must exist before injectComponents and the layout calls, which refer to them
    	// by the ids "name", "pass" and "pass2".
    	m_Name = addLabelledField("name");
		m_Name.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));
		m_Password = addLabelledPassword("pass");
		m_Password.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));
		m_Password2 = addLabelledPassword("pass2");
		m_Password2.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));
		Bundle.ARCH_MAP.injectComponents("AddSafePage.", m_Component);
		stickTop("name");
		putRight("name", "name-label,pass-label,pass2-label", 10);
		alignBelow("pass", "name", 5);
		alignBelow("pass2", "pass");
    }
    
    private FileObject m_Parent;
    private JTextField m_Name;
	private JPasswordField m_Password;
	private JPasswordField m_Password2;
}
