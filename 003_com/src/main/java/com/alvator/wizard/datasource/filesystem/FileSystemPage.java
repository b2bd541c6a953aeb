/*
 * Wizard page for a file-system data source, with root, prefix and recurse controls laid out under
 * the inherited name and description fields. The first time it is shown, the fields are filled
 * from the wizard's data source, and on finish they are written back. The wizard's secured
 * read-only flag disables the fields, and its hide-internals flag hides the file-system controls
 * and makes the next page "Security". Finishing also runs the user properties page's finish and
 * the wizard's security finish, then marks the data source dirty.
 */
package com.alvator.wizard.datasource.filesystem;

import com.alvator.data2.datasource.filesystem.FileSystemDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.StringUtil;
import com.alvator.wizard.datasource.DSFirstPage;
import com.alvator.wizard.datasource.IDataSourceWizard;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FileSystemPage extends DSFirstPage implements IFinishPage {

	public static final String PAGE_NAME = "FileSystem";

	// fields

	private boolean m_Initialized;

	/**
	 * The labels are kept as fields so setVisible can hide them together with their inputs.
	 */
	private JLabel m_RootLabel;
	private JTextField m_Root;

	private JLabel m_PrefixLabel;
	private JTextField m_Prefix;

	private JCheckBox m_Recurse;

	// constructors

	public FileSystemPage() {
		// The user properties page is named as the default next page, which getNextPage falls back
		// to unless internals are hidden.
		super(PAGE_NAME, UserPropertiesPage.PAGE_NAME);

		I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.FileSystemPage");

		setIcon(DatasourceIcons.DATASOURCE_IMAGE);
	}

	// IWizardPage methods

	@Override
	public void setWizard(IWizard wizard) {
		super.setWizard(wizard);

		// root, prefix and recurse

		m_RootLabel = addLabel(SwingFactory.newLabel("root-label"));

		m_Root = SwingFactory.newTextField("root");
		// Only the root field is watched, and it is the one value that isPageComplete checks on
		// this page.
		m_Root.getDocument().addDocumentListener(new FieldWatcher(wizard));
		m_Component.add(m_Root);

		m_PrefixLabel = addLabel(SwingFactory.newLabel("prefix-label"));

		m_Prefix = SwingFactory.newTextField("prefix");
		m_Component.add(m_Prefix);

		m_Recurse = SwingFactory.newCheckBox("recurse");
		m_Component.add(m_Recurse);

		// Localization finds controls by their component names, so it must run after all three
		// controls are added.
		I18N.ENSEMBLE_MAP.injectComponents("DS.FileSystemPage.", m_Component);

		// layout

		putRight("DSFirstPage.name", "DSFirstPage.name-label,DSFirstPage.desc-label,root-label,prefix-label", 10);

		alignBelow("root", "DSFirstPage.desc", 5);
		stickRight("root");

		alignBelow("prefix", "root");
		stickRight("prefix");

		alignBelow("recurse", "prefix");
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);

		if (b) {
			IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;

			// Fields are loaded only on the first show, so edits survive moving back and forth
			// through the wizard.
			if (!m_Initialized) {
				// populate fields

				FileSystemDataSource ds = (FileSystemDataSource) wizard.getDataSource();
				m_Name.setText(ds.getName());
				m_Description.setText(ds.getDescription());
				m_Root.setText(ds.getRoot());
				m_Prefix.setText(ds.getStripPrefix());
				m_Recurse.setSelected(ds.isRecurse());

				m_Initialized = true;
			}

			// The security flags are read again on every show, not only on the first.
			boolean writable = !wizard.isSecuredReadOnly(), showDetails = !wizard.isSecuredHideInternals();

			m_Recurse.setEnabled(writable);

			m_Name.setEnabled(writable);
			m_Description.setEnabled(writable);

			m_Root.setEnabled(writable);
			m_Prefix.setEnabled(writable);

			m_RootLabel.setVisible(showDetails);
			m_Root.setVisible(showDetails);

			m_PrefixLabel.setVisible(showDetails);
			m_Prefix.setVisible(showDetails);

			m_Recurse.setVisible(showDetails);
		}
	}

	@Override
	public IWizardPage getNextPage() {
		// With internals hidden, the user properties page is skipped and the wizard goes straight
		// to "Security".
		boolean hideInternals = ((IDataSourceWizard) m_Wizard).isSecuredHideInternals();

		if (hideInternals) {
			return m_Wizard.getPage("Security");
		}

		return super.getNextPage();
	}

	@Override
	public boolean canFlipToNextPage() {
		return super.canFlipToNextPage() && isPageComplete();
	}

	@Override
	public boolean isPageComplete() {
		boolean ok = super.isPageComplete();

		// Root is tested only when the inherited checks already passed, so an inherited error
		// message is not overwritten.
		if (ok && StringUtil.isEmpty(m_Root.getText())) {
			setError(I18N.ENSEMBLE.getString("DS.FileSystemPage.ROOT_REQUIRED"));

			ok = false;
		}

		// The container's message is refreshed on every check, so an error set here is shown at
		// once.
		m_Wizard.getContainer().updateMessage();
		return ok;
	}

	// IFinishPage methods

	@Override
	public void doFinish() {
		IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;

		FileSystemDataSource ds = (FileSystemDataSource) wizard.getDataSource();
		ds.setName(m_Name.getText());
		ds.setDescription(m_Description.getText());
		ds.setRoot(m_Root.getText());
		ds.setStripPrefix(m_Prefix.getText());
		ds.setRecurse(m_Recurse.isSelected());

		// user properties

		UserPropertiesPage upp = (UserPropertiesPage) m_Wizard.getPage(UserPropertiesPage.PAGE_NAME);
		// That page writes its properties only if it was shown, so an unvisited page leaves the
		// stored properties as they were.
		upp.doFinish();

		// security

		wizard.finishSecurity();

		// Dirty is set after every field and sub-page has been written.
		ds.setDirty(true);
	}
}
