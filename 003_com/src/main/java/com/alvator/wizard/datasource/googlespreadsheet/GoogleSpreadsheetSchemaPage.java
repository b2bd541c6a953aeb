/*
 * Wizard page that shows and edits the column schema of a Google spreadsheet data source. The
 * first time it is shown, it loads the data source's schema into a DataSchemaPanel. The infer
 * button asks the wizard's GoogleSpreadsheet page for an inferred schema, and finishing writes the
 * panel's schema back to the data source. In a secured read-only wizard the infer button is
 * disabled and the schema is fixed.
 */
package com.alvator.wizard.datasource.googlespreadsheet;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.google.spreadsheet.GoogleSpreadsheetDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.wizard.datasource.DataSchemaPanel;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class GoogleSpreadsheetSchemaPage extends RelativeLayoutWizardPage implements IFinishPage,
		ActionListener {
	public static final String PAGE_NAME = "GoogleSpreadsheetSchema";

	private JButton m_InferSchema;
	private DataSchemaPanel m_SchemaPanel;
	/**
	 * Set on the first showing; until then doFinish leaves the data source's schema untouched.
	 */
	private boolean m_Initialized;

	public GoogleSpreadsheetSchemaPage() {
		super(PAGE_NAME, "Security");
		I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.GoogleSpreadsheetSchemaPage");
		setIcon(DatasourceIcons.DATASOURCE_IMAGE);
	}

	/**
	 * The page registers itself as the infer button's listener, so a click runs infer through
	 * actionPerformed.
	 */
	@Override
	public void setWizard(IWizard wizard) {
		super.setWizard(wizard);
		m_InferSchema = addButton("infer", this);
		m_SchemaPanel = new DataSchemaPanel();
		m_SchemaPanel.setName("schema");
		m_Component.add(m_SchemaPanel);

		I18N.ENSEMBLE_MAP.injectComponents("DS.GoogleSpreadsheetSchemaPage.", m_Component);
		stickTop("infer");
		hCenter("infer");
		stickLeft("schema");
		putBelow("schema", "infer", 5);
		stickRight("schema");
		stickBottom("schema");
	}

	/**
	 * Needs a wizard page named "GoogleSpreadsheet" of type GoogleSpreadsheetPage; any other type
	 * fails the cast.
	 */
	public void infer() {
		GoogleSpreadsheetPage gsp = (GoogleSpreadsheetPage) m_Wizard
				.getPage("GoogleSpreadsheet");
		m_SchemaPanel.setSchema(gsp.inferSchema());
	}

	public DataSchema getSchema() {
		return m_SchemaPanel.getSchema();
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
		GoogleSpreadsheetDataSource ds = (GoogleSpreadsheetDataSource) wizard.getDataSource();
		// Loading only on the first showing keeps edits made here when the user moves back and
		// forth between pages.
		if (b && !m_Initialized) {
			m_SchemaPanel.setSchema(ds.getSchema());
			m_Initialized = true;
		}

		// Checked on every visibility change, not just the first.
		boolean writable = !wizard.isSecuredReadOnly();
		m_InferSchema.setEnabled(writable);
		m_SchemaPanel.setSchemaFixed(!writable);
	}

	@Override
	public void doFinish() {
		IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
		if (m_Initialized) {
			GoogleSpreadsheetDataSource ds = (GoogleSpreadsheetDataSource) wizard.getDataSource();
			ds.setSchema(m_SchemaPanel.getSchema());
		}
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		infer();
	}

	/**
	 * A missing or empty schema prompts to infer one; yes infers and returns this page so the
	 * result can be reviewed, while no moves on with the schema as it is.
	 */
	@Override
	public IWizardPage getNextPage() {
		DataSchema dsSchema = m_SchemaPanel.getSchema();
		if (dsSchema == null || dsSchema.getColumnCount() == 0) {
			String title = I18N.ENSEMBLE.getString("DS.AutoGenerateSchema.title");
			String message = I18N.ENSEMBLE.getString("DS.AutoGenerateSchema.mesage");
			if (JOptionPane.showConfirmDialog(m_Component, message, title,
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				infer();
				return this;
			}
		}
		return m_Wizard.getPage(m_NextPage);
	}

	@Override
	public boolean isPageComplete() {
		return true;
	}
}
