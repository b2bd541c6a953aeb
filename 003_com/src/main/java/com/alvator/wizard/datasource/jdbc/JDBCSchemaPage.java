/*
 * Wizard page that holds the column schema of a JDBC data source in a DataSchemaPanel, which can
 * be filled by inferring it from the query. The schema is loaded on the first show and written
 * back by doFinish only after that. infer builds a separate data source from the connection, SQL
 * and options pages, asks for parameter values, and lowers max rows to 10 while the schema is
 * inferred. Leaving the page with no columns offers to infer first.
 */
package com.alvator.wizard.datasource.jdbc;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.Parameter;
import com.alvator.data2.ParameterUtil;
import com.alvator.data2.datasource.jdbc.JDBCDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ds.IDataAccess;
import com.alvator.ensemble.wizard.ParameterUI;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.wizard.datasource.DataSchemaPanel;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class JDBCSchemaPage extends RelativeLayoutWizardPage implements ActionListener
{
	public static final String PAGE_NAME = "JDBCSchema";
	
	private JButton m_InferSchema;
	private DataSchemaPanel m_SchemaPanel;
	
	private boolean m_Initialized;
	
//	--------------------------------------------------------------------------
//	COMPONENT METHODS
//	--------------------------------------------------------------------------
	public JDBCSchemaPage()
	{
    	super(PAGE_NAME, "Security");
    	I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.JDBCSchemaPage");
    	setIcon(DatasourceIcons.DATASOURCE_IMAGE);
	}

    public void setWizard(IWizard wizard)
    {
    	super.setWizard(wizard);
		
		// The button is named "infer", which the layout calls below refer to; clicking it reaches
		// actionPerformed, which calls infer().
		m_InferSchema = addButton("infer", this);
		m_SchemaPanel = new DataSchemaPanel();
		m_SchemaPanel.setName("schema");
		m_Component.add(m_SchemaPanel);
		
		I18N.ENSEMBLE_MAP.injectComponents("DS.JDBCSchemaPage.", m_Component);
		
		stickTop("infer");
		hCenter("infer");
		stickLeft("schema");
		putBelow("schema", "infer", 5);
		stickRight("schema");
		stickBottom("schema");
    }

	public void setVisible(boolean b)
	{
		super.setVisible(b);
		
		IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;
		JDBCDataSource ds = (JDBCDataSource)(wizard.getDataSource());
		
		// The schema is copied in only on the first show, so later shows keep the user's edits.
		if ((b)&&(!m_Initialized))
		{
			m_SchemaPanel.setSchema(ds.getSchema());
			m_Initialized = true;
		}
		
		boolean writable = !wizard.isSecuredReadOnly();
		m_InferSchema.setEnabled(writable);
		// In secured read-only mode, inference is disabled and the schema panel is fixed.
		m_SchemaPanel.setSchemaFixed(!writable);
	}

	public void doFinish(JDBCDataSource ds)
	{
		if (m_Initialized)
			ds.setSchema(m_SchemaPanel.getSchema());
	}

	public boolean isPageComplete()
	{
		return true;
	}

	/**
	 * A null schema or one with zero columns prompts the user. Answering yes runs infer and
	 * returns this page, so the user stays to see the result; answering no moves on with the empty
	 * schema.
	 */
	public IWizardPage getNextPage()
	{
		DataSchema dsSchema = m_SchemaPanel.getSchema();
		if (dsSchema == null || dsSchema.getColumnCount() == 0)
		{
			String title = I18N.ENSEMBLE.getString("DS.AutoGenerateSchema.title");
			String message = I18N.ENSEMBLE.getString("DS.AutoGenerateSchema.mesage");
			if (JOptionPane.showConfirmDialog(m_Component, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				infer();
				return this;
			}
		}
		return m_Wizard.getPage(m_NextPage);
	}

//	--------------------------------------------------------------------------
//	EVENT METHODS
//	--------------------------------------------------------------------------
	public void infer()
	{
		// A new data source is used, so setting max rows here never touches the wizard's own data
		// source.
		JDBCDataSource ds = new JDBCDataSource();
		
		JDBCPage page = (JDBCPage)m_Wizard.getPage("JDBC");
		JDBCSQLPage pageSQL = (JDBCSQLPage)m_Wizard.getPage("JDBCSQL");
		JDBCOptionsPage pageOptions = (JDBCOptionsPage)m_Wizard.getPage("JDBCOptions");
		
		page.doFinish(ds, true);
		pageSQL.doFinish(ds);
		pageOptions.doFinish(ds);
		
		// The original max-rows value is saved so that finally can put it back after the 10-row
		// cap.
		String maxRow = ds.getMaxRows();
		try
		{
			List<Parameter> params = ds.getParameters();
			
			boolean cancelled = false;
			Map<String, String> values = new HashMap<String,String>();
			
			if (ParameterUtil.getParamCount(params) > 0)
			{
				ParameterUI ui = new ParameterUI(params, null);
				ElixirFrame f = Elixir.get(ElixirFrame.class);
				f.showWizard(ui);
				
				if (ui.isFinished())
					ui.populateProperties(values);
				else
					cancelled = true;
			}
			
			if (!cancelled)
			{
				DefaultPushContext cxt = new DefaultPushContext();
				if (values != null)
					cxt.setParameters(values);
				
				IDataAccess access = Elixir.get(IDataAccess.class);
				// The row cap keeps schema inference down to a sample of at most ten rows.
				ds.setMaxRows("10");
				DataSchema schema = access.inferSchema(ds, values);
				m_SchemaPanel.setSchema(schema);
			}
		}
		catch (DataException ex)
		{
			Elixir.error(I18N.ENSEMBLE.getString("DS.JDBCSchemaPage.INFER_ERROR"), ex);
		}
		finally
		{
			ds.setMaxRows(maxRow);
			ds.getMaxRows();
		}
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		infer();
	}
}
