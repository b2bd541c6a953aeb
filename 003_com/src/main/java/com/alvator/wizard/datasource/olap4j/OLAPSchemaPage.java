package com.alvator.wizard.datasource.olap4j;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.Parameter;
import com.alvator.data2.ParameterUtil;
import com.alvator.data2.datasource.olap4j.OLAPDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ds.IDataAccess;
import com.alvator.ensemble.wizard.ParameterUI;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.util.CodeBlock;
import com.alvator.wizard.datasource.DataSchemaPanel;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;

/**
 * Schema page of an OLAP data source, inferred from the MDX result. The Security page follows.
 */
public class OLAPSchemaPage extends RelativeLayoutWizardPage implements IFinishPage
{
	public static final String PAGE_NAME = "OLAPSchema";

	public OLAPSchemaPage()
	{
		super(PAGE_NAME, "Security");
		I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.OLAPSchemaPage");
		setIcon(DatasourceIcons.DATASOURCE_IMAGE);
	}

	public void setWizard(IWizard wizard)
	{
		super.setWizard(wizard);

		m_Infer = SwingFactory.newButton("infer", new CodeBlock(this, "infer"));
		m_Component.add(m_Infer);
		m_SchemaPanel = new DataSchemaPanel();
		m_Component.add(m_SchemaPanel);

		I18N.ENSEMBLE_MAP.injectComponents("DS.OLAPSchemaPage.", m_Component);

		stickTop("infer");
		hCenter("infer");
		putBelow("schema", "infer", 5);
		stickLeft("schema");
		stickRight("schema");
		stickBottom("schema");
	}

	public void setVisible(boolean b)
	{
		super.setVisible(b);
		IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
		// The stored schema is loaded only on the first show, so edits survive moving back.
		if (b && ! m_Initialized)
		{
			m_SchemaPanel.setSchema(((OLAPDataSource) wizard.getDataSource()).getSchema());
			m_Initialized = true;
		}
		boolean writable = ! wizard.isSecuredReadOnly();
		m_SchemaPanel.setEnabled(writable);
		m_Infer.setEnabled(writable);
	}

	public boolean isPageComplete()
	{
		return true;
	}

	public void doFinish()
	{
		m_SchemaPanel.disposeEditor();
		if (m_Initialized)
		{
			IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
			OLAPDataSource ds = (OLAPDataSource) wizard.getDataSource();
			ds.setSchema(m_SchemaPanel.getSchema());
			wizard.finishSecurity();
			ds.setDirty(true);
		}
	}

	/**
	 * Infers the schema from the typed connection and query; the schema stays when the
	 * parameter prompt is cancelled or inference fails.
	 */
	public void infer()
	{
		OLAPDataSource ds = typedSource(m_Wizard);
		Map<String, String> values = askParameters(ds);
		if (values == null)
			return;
		try
		{
			DataSchema schema = Elixir.get(IDataAccess.class).inferSchema(ds, values);
			m_SchemaPanel.setSchema(schema);
		}
		catch (DataException ex)
		{
			Elixir.error(I18N.ENSEMBLE.getString("DS.OLAPSchemaPage.INFER_ERROR"), ex);
		}
	}

	/**
	 * A fresh data source holding what the OLAP and MDX pages show, so that trying the query
	 * never alters the wizard's data source.
	 */
	static OLAPDataSource typedSource(IWizard wizard)
	{
		OLAPDataSource ds = new OLAPDataSource();
		((OLAPPage) wizard.getPage(OLAPPage.PAGE_NAME)).copyTo(ds);
		ds.setMDX(((OLAPMDXPage) wizard.getPage(OLAPMDXPage.PAGE_NAME)).getMDX());
		return ds;
	}

	/**
	 * The parameter values of the query, asked for when it has parameters; null if cancelled.
	 */
	static Map<String, String> askParameters(OLAPDataSource ds)
	{
		Map<String, String> values = new HashMap<String, String>();
		List<Parameter> params = ds.getParameters();
		if (ParameterUtil.getParamCount(params) > 0)
		{
			ParameterUI ui = new ParameterUI(params, null);
			Elixir.get(ElixirFrame.class).showWizard(ui);
			if (! ui.isFinished())
				return null;
			ui.populateProperties(values);
		}
		return values;
	}

	private JButton m_Infer;
	private DataSchemaPanel m_SchemaPanel;
	private boolean m_Initialized;
}
