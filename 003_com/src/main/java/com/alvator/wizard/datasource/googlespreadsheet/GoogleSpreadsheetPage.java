/*
 * Wizard page for a Google spreadsheet data source, with the inherited name and description plus a
 * GoogleSpreadsheetPanel holding URL, user, password, spreadsheet and worksheet names. Values are
 * loaded from the data source on the first show, checked in a fixed order by isPageComplete, and
 * copied back on finish, which also finishes the schema page. inferSchema builds a temporary data
 * source from the current panel values, asks for any parameters found in them, and asks
 * IDataAccess to infer a schema, returning null on cancel or error. The wizard's secured flags
 * disable the page, hide the panel, and send the next page to "Security".
 */
package com.alvator.wizard.datasource.googlespreadsheet;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.Parameter;
import com.alvator.data2.datasource.google.spreadsheet.GoogleSpreadsheetDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ds.IDataAccess;
import com.alvator.ensemble.wizard.ParameterUI;
import com.alvator.ui.SwingUtil;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.StringUtil;
import com.alvator.wizard.datasource.DSFirstPage;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleSpreadsheetPage extends DSFirstPage implements IFinishPage {

	public static final String PAGE_NAME = "GoogleSpreadsheet";

	// fields

	private GoogleSpreadsheetPanel m_GoogleInfo;

	private boolean m_Initialized;

	// constructors

	public GoogleSpreadsheetPage() {
		// The schema page is the default next page; doFinish and inferSchema look it up by this
		// same name.
		super(PAGE_NAME, "GoogleSpreadsheetSchema");
		I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.GoogleSpreadsheet");
	}

	// methods

	@Override
	public void setWizard(IWizard wizard) {
		super.setWizard(wizard);

		// One watcher is shared by every panel field, so any edit refreshes the wizard.
		FieldWatcher watcher = new FieldWatcher(m_Wizard);

		// Google info

		m_GoogleInfo = new GoogleSpreadsheetPanel(false);
		// The name "ginfo" is what the layout calls below refer to.
		m_GoogleInfo.setName("ginfo");
		m_GoogleInfo.addFieldWatcher(watcher);

		m_Component.add(m_GoogleInfo);

		// layout

		m_Layout.putRight("DSFirstPage.name", "DSFirstPage.name-label,DSFirstPage.desc-label");

		// The panel sits 5 below the description and stretches to the left, right and bottom
		// edges.
		m_Layout.putBelow("ginfo", "DSFirstPage.desc", 5);
		m_Layout.stickLeft("ginfo");
		m_Layout.stickRight("ginfo");
		m_Layout.stickBottom("ginfo");

		// localize

		I18N.ENSEMBLE_MAP.injectComponents("DS.GoogleSpreadsheet.", m_Component);
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);

		// Values are loaded only once, so later edits are not overwritten when the user returns to
		// the page.
		if (b && !m_Initialized) {
			IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
			GoogleSpreadsheetDataSource ds = (GoogleSpreadsheetDataSource) wizard.getDataSource();
			m_Name.setText(ds.getName());
			m_Description.setText(ds.getDescription());

			String sheetURL = ds.getSpeadsheetUrl();
			// A blank stored URL is replaced by a default feed URL, so a new source starts with a
			// usable value.
			if (StringUtil.isEmpty(sheetURL)) {
				sheetURL = "https://spreadsheets.google.com/feeds/spreadsheets/private/full";
			}

			m_GoogleInfo.setSpreadsheetUrl(sheetURL);
			m_GoogleInfo.setUser(ds.getUser());
			m_GoogleInfo.setPassword(ds.getPassword());
			m_GoogleInfo.setSpreadsheetName(ds.getSpreadsheetName());
			m_GoogleInfo.setWorksheetName(ds.getWorksheetName());

			m_Initialized = true;
		}

		if (b) {
			// Security state is applied on every show, not only the first.
			checkEnabled();
		}
	}

	@Override
	public void doFinish() {
		IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
		GoogleSpreadsheetDataSource ds = (GoogleSpreadsheetDataSource) wizard.getDataSource();

		ds.setName(m_Name.getText());
		ds.setDescription(m_Description.getText());

		// These are the same five panel values that inferSchema copies to its temporary source.
		ds.setSpeadsheetUrl(m_GoogleInfo.getSpreadsheetUrl());
		ds.setUser(m_GoogleInfo.getUserName());
		ds.setPassword(m_GoogleInfo.getPassword());
		ds.setSpreadsheetName(m_GoogleInfo.getSpreadsheetName());
		ds.setWorksheetName(m_GoogleInfo.getWorksheetName());

		GoogleSpreadsheetSchemaPage gsp = (GoogleSpreadsheetSchemaPage) m_Wizard.getPage("GoogleSpreadsheetSchema");
		// The schema page is finished directly here rather than through the wizard.
		gsp.doFinish();
	}

	public DataSchema inferSchema() {
		// get the parameters

		List<Parameter> params = getParameters();
		Map<String, String> props = new HashMap<String, String>();
		// The prompt appears only when parameters exist; otherwise props stays empty and is passed
		// as is.
		if (params.size() > 0) {
			ParameterUI ui = new ParameterUI(params, null);
			ElixirFrame f = Elixir.get(ElixirFrame.class);
			f.showWizard(ui);
			if (!ui.isFinished()) {
				// A cancelled prompt returns null before any connection is tried.
				return null;
			}

			ui.populateProperties(props);
		}

		// create a temp spreadsheet object

		DefaultPushContext cxt = new DefaultPushContext();
		cxt.setParameters(props);

		// A separate source lets inference use unsaved edits without changing the wizard's data
		// source.
		GoogleSpreadsheetDataSource src = new GoogleSpreadsheetDataSource();
		src.setName(m_Name.getText());
		src.setDescription(m_Description.getText());
		src.setSpeadsheetUrl(m_GoogleInfo.getSpreadsheetUrl());
		src.setUser(m_GoogleInfo.getUserName());
		src.setPassword(m_GoogleInfo.getPassword());
		src.setSpreadsheetName(m_GoogleInfo.getSpreadsheetName());
		src.setWorksheetName(m_GoogleInfo.getWorksheetName());

		GoogleSpreadsheetSchemaPage gsp = (GoogleSpreadsheetSchemaPage) m_Wizard.getPage("GoogleSpreadsheetSchema");
		// The schema currently on the schema page is attached, so inference starts from it.
		src.setSchema(gsp.getSchema());

		try {
			IDataAccess access = Elixir.get(IDataAccess.class);

			return access.inferSchema(src, props);
		}
		catch (DataException ex) {
			// The error is reported and control falls through to return null, the same result as a
			// cancel.
			Elixir.error(I18N.ENSEMBLE.getString("DS.GoogleSpeadsheetSchemaPage.INFER_ERROR"), ex);
		}

		return null;
	}

	private List<Parameter> getParameters() {
		ArgumentMap map = new ArgumentMap();
		map.extractParameters(m_GoogleInfo.getSpreadsheetUrl());
		map.extractParameters(m_GoogleInfo.getUserName());
		map.extractParameters(m_GoogleInfo.getPassword());
		map.extractParameters(m_GoogleInfo.getSpreadsheetName());
		map.extractParameters(m_GoogleInfo.getWorksheetName());

		return map.getParameters();
	}

	private void checkEnabled() {
		IDataSourceWizard wiz = (IDataSourceWizard) m_Wizard;

		boolean writable = !wiz.isSecuredReadOnly();
		// Read-only mode is applied to the whole page component at once.
		SwingUtil.setEnabled(m_Component, writable);

		boolean showInternals = !wiz.isSecuredHideInternals();
		// Hiding internals hides the whole panel, including the password field.
		m_GoogleInfo.setVisible(showInternals);
	}

	@Override
	public IWizardPage getNextPage() {
		boolean hideInternals = ((IDataSourceWizard) m_Wizard).isSecuredHideInternals();

		if (hideInternals) {
			return m_Wizard.getPage("Security");
		}

		return super.getNextPage();
	}

	@Override
	public boolean canFlipToNextPage() {
		// isPageComplete runs first, so its error message is refreshed even when the inherited
		// check fails.
		return isPageComplete() && super.isPageComplete();
	}

	@Override
	public boolean isPageComplete() {
		boolean ok = super.isPageComplete();

		// The old error is cleared first, so a field that has since been filled leaves no stale
		// message.
		setError(null);
		if (ok) {
			// The checks run in panel order and only the first gap is reported; with both user and
			// password blank, only the user error shows.
			if (StringUtil.isEmpty(m_GoogleInfo.getSpreadsheetUrl())) {
				setError(I18N.ENSEMBLE.getString("DS.GoogleSpreadsheet.SPREADSHEET_URL_REQUIRED"));
				ok = false;
			}
			else if (StringUtil.isEmpty(m_GoogleInfo.getUserName())) {
				setError(I18N.ENSEMBLE.getString("DS.GoogleSpreadsheet.USER_REQUIRED"));
				ok = false;
			}
			else if (StringUtil.isEmpty(m_GoogleInfo.getPassword())) {
				setError(I18N.ENSEMBLE.getString("DS.GoogleSpreadsheet.PASSWORD_REQUIRED"));
				ok = false;
			}
			else if (StringUtil.isEmpty(m_GoogleInfo.getSpreadsheetName())) {
				setError(I18N.ENSEMBLE.getString("DS.GoogleSpreadsheet.SPEADSHEET_NAME_REQUIRED"));
				ok = false;
			}
			else if (StringUtil.isEmpty(m_GoogleInfo.getWorksheetName())) {
				setError(I18N.ENSEMBLE.getString("DS.GoogleSpreadsheet.WORKSHEET_NAME_REQUIRED"));
				ok = false;
			}
		}

		// The message is refreshed even when ok is true, so a cleared error disappears from the
		// container.
		m_Wizard.getContainer().updateMessage();
		return ok;
	}
}
