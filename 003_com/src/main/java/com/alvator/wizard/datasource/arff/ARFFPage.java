/*
 * Runs the first page of the wizard for an ARFF data source, where the user enters a name, a
 * description and a URL. The fields are filled from the wizard's data source the first time the
 * page is shown. Moving on is blocked while the URL is empty. doFinish copies the fields back to
 * the data source and then hands over to ARFFSchemaPage. That page also calls inferSchema here,
 * which reads a schema from the URL currently typed, prompting first for any parameters found in
 * it.
 */
package com.alvator.wizard.datasource.arff;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.Parameter;
import com.alvator.data2.datasource.arff.ARFFDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ds.DSUtil;
import com.alvator.ensemble.wizard.ParameterUI;
import com.alvator.ui.FileLoadDialog;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.CodeBlock;
import com.alvator.util.FileUtil;
import com.alvator.wizard.datasource.DSFirstPage;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class ARFFPage extends DSFirstPage implements IFinishPage
{
	public static final String PAGE_NAME = "ARFF";

	/**
	 * Creates a new instance of <code>ARFFPage</code>.
	 */
	public ARFFPage()
	{
		// Next is the schema page. getNextPage replaces this with the Security page when internals
		// are hidden.
		super(PAGE_NAME, ARFFSchemaPage.PAGE_NAME);
		I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.ARFFPage");
	}

	public void setWizard(IWizard wizard)
	{
		super.setWizard(wizard);

		// One watcher listens to the URL document, so each keystroke lets the wizard recheck
		// canFlipToNextPage.
		FieldWatcher watcher = new FieldWatcher(m_Wizard);

		addLabel(SwingFactory.newLabel("url-label"));
		m_URL = SwingFactory.newTextField("url");
		m_URL.getDocument().addDocumentListener(watcher);
		m_Component.add(m_URL);

		m_Dots = SwingFactory.newDotsButton("dots", new CodeBlock(this, "browse"));
		m_Component.add(m_Dots);

		I18N.ENSEMBLE_MAP.injectComponents("DS.ARFFPage.", m_Component);

		// Puts the name field to the right of all three labels with a gap of 10. The URL field
		// lines up under the description, and the dots button is pinned to the right edge at the
		// URL field's height.
		putRight("DSFirstPage.name", "DSFirstPage.name-label,DSFirstPage.desc-label,url-label", 10);
		alignBelow("url", "DSFirstPage.desc");
		putLeft("url", "dots");
		putBelow("dots", "DSFirstPage.desc");
		setHeight("dots", "url");
		stickRight("dots");
	}

	public void setVisible(boolean b)
	{
		super.setVisible(b);

		IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;

		// Fields load from the data source only on the first show, so edits survive going back and
		// forth between pages. The enabled and visible state is still refreshed on every call.
		if (b && ! m_Initialized)
		{
  			ARFFDataSource ds = (ARFFDataSource) wizard.getDataSource();
    		m_Name.setText(ds.getName());
    		m_Description.setText(ds.getDescription());
    		m_URL.setText(ds.getURL());
			m_Initialized = true;
		}

		updateComponentStatus(wizard);
    }

	private void updateComponentStatus(IDataSourceWizard wizard)
	{
		boolean writable = ! wizard.isSecuredReadOnly();
		boolean showInternals = ! wizard.isSecuredHideInternals();

		// initial state
		m_Name.setEnabled(writable);
		m_Description.setEnabled(writable);
		m_URL.setEnabled(writable);
		// The browse button needs write access and also needs DSUtil.isRemote() to be false.
		m_Dots.setEnabled(writable && ! DSUtil.isRemote());

		// update visibility
		Component[] components = m_Component.getComponents();
		for (Component component : components)
		{
			String name = component.getName();
			// Only components whose names start with the name or description prefixes stay
			// visible. The URL label, field and dots button are hidden when internals are hidden.
			if (! (name.startsWith("DSFirstPage.name")
				|| name.startsWith("DSFirstPage.desc")))
				{
				component.setVisible(showInternals);
				}
		}
	}

	public boolean canFlipToNextPage()
	{
		// Uses the base class check on name and description, because this class's own
		// isPageComplete always returns false.
		boolean ok = super.isPageComplete();

		if (ok)
		{
			// validate the file name
			String filename = m_URL.getText();
			if (filename.length() == 0)
			{
				setError(I18N.ENSEMBLE.getString("DS.ARFFPage.URL_REQUIRED"));
				ok = false;
			}
		}
		// The message area is refreshed whether or not validation failed, so an earlier error can
		// be replaced.
		m_Wizard.getContainer().updateMessage();
		return ok;
	}

	/**
	 * Called by the wizard framework to determine if the "Finish" button is active.
	 */
	public boolean isPageComplete()
	{
		// Finish never activates here, so the wizard cannot finish from this page while the schema
		// page is skipped.
		return false;
	}

	public IWizardPage getNextPage()
	{
		// With internals hidden, the schema page is skipped and the wizard goes straight to
		// Security.
		boolean hideInternals = ((IDataSourceWizard) m_Wizard).isSecuredHideInternals();
		if (hideInternals)
			return m_Wizard.getPage("Security");
		else
			return super.getNextPage();
	}


    /**
     * Fields are written before the schema page's doFinish runs. That method writes the schema,
     * finishes security and marks the source dirty, but only if the schema page was ever shown.
     */
    public void doFinish()
	{
		IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
		ARFFDataSource ds = (ARFFDataSource) wizard.getDataSource();
		ds.setName(m_Name.getText());
		ds.setDescription(m_Description.getText());
		ds.setURL(m_URL.getText());

		ARFFSchemaPage page = (ARFFSchemaPage) m_Wizard.getPage(ARFFSchemaPage.PAGE_NAME);
		page.doFinish();
	}


	public void browse()
	{
		FileLoadDialog dlg = new FileLoadDialog();
		if (dlg.showOpenDialog(m_Component) == JFileChooser.APPROVE_OPTION)
		{
			File f = dlg.getSelectedFile();
			m_URL.setText(FileUtil.asURL(f));
		}
	}


	/**
	 * Returns null if the user cancels the parameter dialog or inference throws; in the second
	 * case an error is shown. A new ARFFDataSource built from the typed URL is used, so the
	 * wizard's own data source is left unchanged. A URL with no parameters gives an empty map and
	 * shows no dialog.
	 */
	public DataSchema inferSchema()
	{
		List<Parameter> params = getParameters();
		Map<String, String> props = new HashMap<String, String>();
		if (params.size() > 0)
		{
			ParameterUI ui = new ParameterUI(params, null);
			ElixirFrame f = Elixir.get(ElixirFrame.class);
			f.showWizard(ui);
			if (! ui.isFinished())
			{
				return null;
			}
			ui.populateProperties(props);
		}
		DefaultPushContext cxt = new DefaultPushContext();
		cxt.setParameters(props);
		ARFFDataSource src = new ARFFDataSource();
		src.setURL(m_URL.getText());
		try
		{
			return src.inferSchema(cxt);
		}
		catch (DataException ex)
		{
			Elixir.error(I18N.ENSEMBLE.getString("DS.ARFFPage.INFER_ERROR"), ex);
			return null;
		}
	}


	/**
	 * The parameter list comes from whatever ArgumentMap finds in the URL text. An empty list
	 * means no prompt.
	 */
	private List<Parameter> getParameters()
	{
		ArgumentMap map = new ArgumentMap();
		map.extractParameters(m_URL.getText());
		return map.getParameters();
	}


	private JTextField m_URL;
    private JButton    m_Dots;
    /**
     * Set on the first show so the data source is copied into the fields only once.
     */
    private boolean    m_Initialized;
}
