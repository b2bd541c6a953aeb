/*
 * A wizard page that shows the data source's stored table in a TabularPanel and writes the edited
 * table back when the wizard finishes. The panel is built in setWizard. init loads the
 * RawDataSource table only once, then on every call applies the schema from the Data page, so
 * column changes made there show here. Column renames and type changes are forwarded after
 * loading. Editing is turned off when the wizard reports a secured read-only source.
 */
package com.alvator.wizard.datasource.tabular;

import com.alvator.data2.DataTable;
import com.alvator.data2.DataType;
import com.alvator.data2.datasource.RawDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.WizardPage;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class TabularValuesPage extends WizardPage implements IFinishPage
{
public static final String PAGE_NAME = "TabularValues";

public TabularValuesPage()
	{
	super(PAGE_NAME, "Security");

	I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.TabularValuesPage");
	setIcon(DatasourceIcons.DATASOURCE_IMAGE);
	}

public void setWizard(IWizard wizard)
	{
	super.setWizard(wizard);

	// The content component is laid out here because the panel can only be built once the wizard
	// is set.
	m_Component.setLayout(new BorderLayout());
	m_Component.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

	m_Panel = new TabularPanel();
	m_Component.add(m_Panel, BorderLayout.CENTER);
	I18N.ENSEMBLE_MAP.injectComponents("DS.TabularValuesPage.", m_Component);
	}

public void renameColumn(String oldName, String newName)
	{
	// Loads the stored records first so the rename has data to act on.
	if(!m_Initialized)
		init();
	m_Panel.renameColumn(oldName, newName);
	}

public void updateSchema(String columnName, DataType oldDT, DataType newDT)
	{
	if(!m_Initialized)
		init();
	m_Panel.updateSchema(columnName, oldDT, newDT);
	}

/**
 * init runs only when the page is shown, but the editable flag is refreshed on every call.
 */
public void setVisible(boolean b)
	{
	super.setVisible(b);
	if(b)
		init();

	boolean writable = !((IDataSourceWizard)m_Wizard).isSecuredReadOnly();
	m_Panel.setEditable(writable);
	}

/*
 * ===== Internals ====================================================================================
 */

protected void init()
	{
	IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;

	if(!m_Initialized)
		{
		RawDataSource ds = (RawDataSource)wizard.getDataSource();
		m_Panel.setTable(ds.getTable());
		m_Initialized = true;
		}

	// The schema always comes from the Data page, replacing the one setTable took from the stored
	// table.
	TabularPage page = (TabularPage)m_Wizard.getPage("Data");
	m_Panel.setSchema(page.getSchema());
	}

public boolean isPageComplete()
	{
	return true;
	}

/**
 * If the page was never initialized, the data source keeps its existing table.
 */
public void doFinish()
	{
	if(m_Initialized)
		{
		IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;
		RawDataSource ds = (RawDataSource)wizard.getDataSource();

		DataTable table = m_Panel.getTable();
		
		ds.setTable(table);
		}
	}

private boolean m_Initialized;
private TabularPanel m_Panel;
}
