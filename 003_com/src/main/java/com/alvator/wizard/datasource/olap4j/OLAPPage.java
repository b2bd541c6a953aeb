package com.alvator.wizard.datasource.olap4j;

import com.alvator.data2.datasource.olap4j.OLAPDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.StringUtil;
import com.alvator.wizard.datasource.DSFirstPage;
import com.alvator.wizard.datasource.IDataSourceWizard;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * First page of an OLAP (olap4j) data source: name, description, driver, URL, user and password.
 * The MDX page follows it.
 */
public class OLAPPage extends DSFirstPage implements IFinishPage
{
	public static final String PAGE_NAME = "OLAP4J";

	public OLAPPage()
	{
		super(PAGE_NAME, OLAPMDXPage.PAGE_NAME);
		I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.OLAPPage");
	}

	public void setWizard(IWizard wizard)
	{
		super.setWizard(wizard);

		FieldWatcher watcher = new FieldWatcher(m_Wizard);
		m_Driver = addLabelledField("driver");
		m_Driver.getDocument().addDocumentListener(watcher);
		m_URL = addLabelledField("url");
		m_URL.getDocument().addDocumentListener(watcher);
		m_User = addLabelledField("user");
		addLabel(SwingFactory.newLabel("password-label"));
		m_Password = SwingFactory.newPasswordField("password");
		m_Component.add(m_Password);

		I18N.ENSEMBLE_MAP.injectComponents("DS.OLAPPage.", m_Component);

		putRight(DS_NAME, DS_ALIGN + ",driver-label,url-label,user-label,password-label", 10);
		alignBelow("driver", DS_DESC);
		alignBelow("url", "driver");
		alignBelow("user", "url");
		alignBelow("password", "user");
	}

	public void setVisible(boolean b)
	{
		super.setVisible(b);

		IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
		// Fields are loaded from the data source only on the first show.
		if (b && ! m_Initialized)
		{
			OLAPDataSource ds = (OLAPDataSource) wizard.getDataSource();
			m_Name.setText(ds.getName());
			m_Description.setText(ds.getDescription());
			m_Driver.setText(ds.getDriver());
			m_URL.setText(ds.getURL());
			m_User.setText(ds.getUser());
			m_Password.setText(ds.getPassword());
			m_Initialized = true;
		}

		boolean writable = ! wizard.isSecuredReadOnly();
		m_Name.setEnabled(writable);
		m_Description.setEnabled(writable);
		m_Driver.setEnabled(writable);
		m_URL.setEnabled(writable);
		m_User.setEnabled(writable);
		m_Password.setEnabled(writable);
	}

	public boolean canFlipToNextPage()
	{
		// The superclass checks the name; this class's isPageComplete is always false.
		boolean ok = super.isPageComplete();
		if (ok && StringUtil.isEmpty(m_Driver.getText()))
		{
			setError(I18N.ENSEMBLE.getString("DS.OLAPPage.DRIVER_REQUIRED"));
			ok = false;
		}
		else if (ok && StringUtil.isEmpty(m_URL.getText()))
		{
			setError(I18N.ENSEMBLE.getString("DS.OLAPPage.URL_REQUIRED"));
			ok = false;
		}
		m_Wizard.getContainer().updateMessage();
		return ok;
	}

	public boolean isPageComplete()
	{
		return false;
	}

	public IWizardPage getNextPage()
	{
		// With internals hidden, the MDX and schema pages are skipped.
		if (((IDataSourceWizard) m_Wizard).isSecuredHideInternals())
			return m_Wizard.getPage("Security");
		return super.getNextPage();
	}

	/**
	 * Writes the fields into the wizard's data source, then lets the MDX and schema pages write
	 * theirs.
	 */
	public void doFinish()
	{
		OLAPDataSource ds = (OLAPDataSource) ((IDataSourceWizard) m_Wizard).getDataSource();
		copyTo(ds);
		((OLAPMDXPage) m_Wizard.getPage(OLAPMDXPage.PAGE_NAME)).doFinish();
		((OLAPSchemaPage) m_Wizard.getPage(OLAPSchemaPage.PAGE_NAME)).doFinish();
	}

	/**
	 * Copies the connection fields into the given data source.
	 */
	void copyTo(OLAPDataSource ds)
	{
		ds.setName(m_Name.getText());
		ds.setDescription(m_Description.getText());
		ds.setDriver(m_Driver.getText());
		ds.setURL(m_URL.getText());
		ds.setUser(m_User.getText());
		ds.setPassword(new String(m_Password.getPassword()));
	}

	private JTextField m_Driver;
	private JTextField m_URL;
	private JTextField m_User;
	private JPasswordField m_Password;
	private boolean m_Initialized;
}
