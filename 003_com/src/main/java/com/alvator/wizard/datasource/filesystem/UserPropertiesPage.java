/*
 * Wizard page for a file-system data source that edits an ordered list of user property strings in
 * a one-column table. The list m_UserProperties is shared with the inner table model, so the
 * handlers plus, minus, up and down first change the list and then fire the matching table event.
 * The list is loaded from the data source on the first show. It is written back on finish only if
 * that load happened, so skipping the page leaves the stored properties unchanged.
 */
package com.alvator.wizard.datasource.filesystem;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.datasource.filesystem.FileSystemDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.OrderedEditableTable;
import com.alvator.ui.table.ElxTableModel;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.util.ActionDispatcher;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class UserPropertiesPage extends RelativeLayoutWizardPage implements IFinishPage {

	public static final String PAGE_NAME = "FileSystem.UserProperties";

	// fields

	private boolean m_Initialized;

	// constructors

	public UserPropertiesPage() {
		// "Security" is the default next page after this one.
		super(PAGE_NAME, "Security");

		I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.FileSystemUserPropertiesPage");

		setIcon(DatasourceIcons.DATASOURCE_IMAGE);
	}

	// IWizardPage methods

	@Override
	public void setWizard(IWizard wizard) {
		super.setWizard(wizard);

		// properties

		m_PropertiesModel = new PropertiesModel();
		m_Table = new OrderedEditableTable(m_PropertiesModel, false, false);
		m_Table.setSingleSelectionMode();
		m_Table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		m_Table.addActionListener(new ActionDispatcher(this));
		m_Component.add("table", m_Table);

		// layout

		stickTop("table");
		stickLeft("table");
		stickRight("table");
		stickBottom("table");
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);

		if (b) {
			IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;

			if (!m_Initialized) {
				// populate

				m_Initialized = true;

				FileSystemDataSource ds = (FileSystemDataSource) wizard.getDataSource();
				m_UserProperties.addAll(ds.getUserProperties());
				m_PropertiesModel.fireTableDataChanged();
			}

			boolean writable = !wizard.isSecuredReadOnly();
			// Read-only mode disables the table but still lets the list be viewed.
			m_Table.setEnabled(writable);
		}
	}

	@Override
	public boolean canFlipToNextPage() {
		return super.canFlipToNextPage() && isPageComplete();
	}

	@Override
	public boolean isPageComplete() {
		// An empty or partly blank list is accepted, so this page never blocks the wizard.
		return true;
	}

	public void plus() {
		// The old size is the new row's index; with 3 rows the new blank row is 3, and editing
		// starts in its only column.
		int idx = m_UserProperties.size();

		m_UserProperties.add("");
		m_PropertiesModel.fireTableRowsInserted(idx, idx);

		m_Table.editCell(idx, 0);
	}

	public void minus() {
		int idx = m_Table.getSelectedRow();
		// A negative index means no row is selected, and then nothing happens.
		if (idx >= 0) {
			m_UserProperties.remove(idx);
			m_PropertiesModel.fireTableRowsDeleted(idx, idx);

			int len = m_UserProperties.size();
			if (len > 0) {
				// Selection stays at the same index, or moves to the new last row; removing index
				// 4 of 5 leaves 4 rows and selects 3.
				m_Table.select(Math.min(idx, len - 1));
			}
		}
	}

	public void up() {
		int idx = m_Table.getSelectedRow();
		// This excludes both the top row and the no-selection value of -1; moving row 2 up updates
		// rows 1 to 2 and selects 1.
		if (idx > 0) {
			String value = m_UserProperties.remove(idx);
			m_UserProperties.add(idx - 1, value);
			m_PropertiesModel.fireTableRowsUpdated(idx - 1, idx);

			m_Table.select(idx - 1);
		}
	}

	public void down() {
		int idx = m_Table.getSelectedRow();
		// The last row cannot move down; with 4 rows only indices 0 to 2 qualify.
		if (idx >= 0 && idx < m_UserProperties.size() - 1) {
			String value = m_UserProperties.remove(idx);
			m_UserProperties.add(idx + 1, value);
			m_PropertiesModel.fireTableRowsUpdated(idx, idx + 1);

			m_Table.select(idx + 1);
		}
	}

	// IFinishPage methods

	@Override
	public void doFinish() {
		// If the page was never shown, the list is empty, so nothing is written.
		if (m_Initialized) {
			IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;

			FileSystemDataSource ds = (FileSystemDataSource) wizard.getDataSource();
			ds.setUserProperties(m_UserProperties);

			ds.setDirty(true);
		}
	}

	// fields

	protected final List<String> m_UserProperties = new ArrayList<String>();

	/**
	 * The model and table are created in setWizard and used by every handler.
	 */
	protected PropertiesModel m_PropertiesModel;
	protected OrderedEditableTable m_Table;

	// inner classes

	private class PropertiesModel extends ElxTableModel {
		public PropertiesModel() {
			super(I18N.ENSEMBLE, new String[] { "DS.FileSystemUserPropertiesPage.USER_PROPERTY" });
		}

		@Override
		public int getRowCount() {
			return m_UserProperties.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Column index is ignored because the model has a single column.
			return m_UserProperties.get(rowIndex);
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			m_UserProperties.set(rowIndex, (String) value);
		}
	}
}
