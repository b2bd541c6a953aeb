/*
 * Shows and edits the schema of a binary data source in a DataSchemaPanel, filled from the data
 * source on the first show. The Infer button, and a prompt on Next when the schema is empty, get a
 * schema through BinaryPage.inferSchema from the URL entered on that page. doFinish saves the
 * panel's schema to the data source, completes the wizard's security step and marks the source
 * dirty.
 */
package com.alvator.wizard.datasource.binary;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.binary.BinaryDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.CodeBlock;
import com.alvator.wizard.datasource.DataSchemaPanel;
import com.alvator.wizard.datasource.IDataSourceWizard;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class BinarySchemaPage extends RelativeLayoutWizardPage implements IFinishPage
{
	public static final String PAGE_NAME = "BinarySchema";

	public BinarySchemaPage()
	{
		// Next is the Security page.
		super(PAGE_NAME, "Security");
		I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.BinarySchemaPage");
		setIcon(DatasourceIcons.DATASOURCE_IMAGE);
	}

	public void setWizard(IWizard wizard)
	{
		super.setWizard(wizard);

		m_Infer = SwingFactory.newButton("infer");
		m_Infer.addActionListener(new CodeBlock(this, "infer"));
		m_Component.add(m_Infer);

		m_SchemaPanel = new DataSchemaPanel();
		m_Component.add(m_SchemaPanel);

		I18N.ENSEMBLE_MAP.injectComponents("DS.BinarySchemaPage.", m_Component);

		// define layout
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
		// Loading only on the first show keeps an edited or inferred schema when the user returns
		// to this page.
		if (b && ! m_Initialized)
		{
			BinaryDataSource ds = (BinaryDataSource) wizard.getDataSource();
			m_SchemaPanel.setSchema(ds.getSchema());
			m_Initialized = true;
		}

		updateComponentStatus(wizard);
    }

	private void updateComponentStatus(IDataSourceWizard wizard)
	{
		boolean writable = ! wizard.isSecuredReadOnly();

		// initial state
		m_SchemaPanel.setEnabled(writable);
		m_Infer.setEnabled(writable);
	}

	public boolean isPageComplete()
	{
		// Always true, which makes Finish available here.
		return true;
	}

	/**
	 * Called when the wizard finishes.
	 */
	public void doFinish()
	{
		// Runs even if the page was never shown.
		m_SchemaPanel.disposeEditor();

		// An unvisited page leaves the schema and dirty flag untouched and does not call
		// finishSecurity.
		if(m_Initialized)
		{
			IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
			BinaryDataSource ds = (BinaryDataSource) wizard.getDataSource();

			ds.setSchema(m_SchemaPanel.getSchema());
			wizard.finishSecurity();
			
			// mark the data source as dirty
			ds.setDirty(true);
		}
	}

	/**
	 * If no schema is defined, offers to infer one and stays on this page;
	 * otherwise returns the next page.
	 */
	public IWizardPage getNextPage()
	{
		DataSchema dsSchema = m_SchemaPanel.getSchema();

		// A null schema and a schema with no columns are both treated as empty.
		if(dsSchema == null || dsSchema.getColumnCount() == 0)
		{
			String title = I18N.ENSEMBLE.getString("DS.AutoGenerateSchema.title");
			String message = I18N.ENSEMBLE.getString("DS.AutoGenerateSchema.mesage");
			if (JOptionPane.showConfirmDialog(m_Component, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				infer();
				// Staying on this page lets the user check the inferred schema. Choosing No moves
				// on to Security with the schema still empty.
				return this;
			}
		}

		return m_Wizard.getPage(m_NextPage);
	}


    /**
     * Infer data source schema
     */
	public void infer()
	{
		BinaryPage page = (BinaryPage) m_Wizard.getPage(BinaryPage.PAGE_NAME);
		// A null result, after a cancelled dialog or a failed inference, keeps the existing schema
		// in the panel.
		DataSchema schema = page.inferSchema();
		if (schema != null)
		{
			m_SchemaPanel.setSchema(schema);
		}
	}


	private JButton m_Infer;
	private DataSchemaPanel m_SchemaPanel;
	private boolean m_Initialized;
}
