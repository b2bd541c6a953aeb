package com.alvator.wizard.datasource.object;

import com.alvator.arch.Elixir;
import com.alvator.arch.IExt;
import com.alvator.arch.ext.ExtUtil;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IWizard;
import com.alvator.util.StringUtil;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * The <strong>JavaObjectDataIteratorPage</strong> class allows selection of a
 * Data Iterator method. Selecting a method in the method table sets the
 * provider method field and the iterator type field. 
 * 
 */
public class JavaObjectDataIteratorPage extends RelativeLayoutWizardPage {

	private class LSL implements ListSelectionListener {
		public LSL(JTable table) {
			m_Table = table;
		}

		/**
		 * Ignore intermediate events so the fields update once per completed selection.
		 */
		public void valueChanged(ListSelectionEvent evt) {
			if (evt.getValueIsAdjusting()) {
				// selection is under way
				return;
			}
			
			// get the data type for selected row
			int row = m_Table.getSelectedRow();

			// Row is -1 when nothing is selected, and the fields are then left unchanged.
			if (row >= 0) {
				// Column 1 must hold the return type and column 0 the method name, matching the
				// method table's layout.
				String returnType = (String) m_Table.getValueAt(row, 1);
				IExt ext = Elixir.get(IExt.class);

				if (ext.isValidIterator(returnType)) {
					String mtdName = (String) m_Table.getValueAt(row, 0);
					// Drop the parameter list, e.g. "getRows(int)" becomes "getRows".
					int idx = mtdName.indexOf("(");
					if (idx >= 0) {
						mtdName = mtdName.substring(0,idx);
					}
					
					// set text fields to new values
					m_ProviderMethod.setText(mtdName);
					m_IteratorType.setText(returnType);
				} else {
					// user has chosen a non-dataiterator type--clear fields to
					// set page into incomplete state
					m_ProviderMethod.setText("");
					m_IteratorType.setText("");
				}
			}
		}

		private final JTable m_Table;
	}

	/**
	 * Constructor for <code>JavaObjectDataIteratorPage</code>.
	 */
	public JavaObjectDataIteratorPage() {
		// The page after this one is the data class page.
		super(PAGE_NAME, "JavaObjectDataClassPage");
		
		I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.JavaObjectIteratorPage");
		setIcon(DatasourceIcons.DATASOURCE_IMAGE);
	}

	@Override
	public void setWizard(IWizard wizard) {
		super.setWizard(wizard);

		// add the listener
		FieldWatcher fw = new FieldWatcher(m_Wizard);

		// data iterator provider class field
		m_DataIteratorProvider = addLabelledField("dataIteratorProvider");
		// Only the two editable fields are watched; the type field is set solely from the table.
		m_DataIteratorProvider.getDocument().addDocumentListener(fw);

		// data iterator method field
		m_ProviderMethod = addLabelledField("providerMtd");
		m_ProviderMethod.getDocument().addDocumentListener(fw);

		// data iterator return type
		m_IteratorType = addLabelledField("iteratorType");
		m_IteratorType.setEnabled(false);

		// method browser
		m_MethodBrowserPane = new MethodBrowserPane();
		m_MethodBrowserPane.setName("methodBrowserPane");
		m_Component.add(m_MethodBrowserPane);
		
		I18N.ENSEMBLE_MAP.injectComponents("DS.JavaObjectIteratorPage.",m_Component);
		
		// label the components
		stickTop("dataIteratorProvider");
		// The field's left edge follows all three labels, so the fields line up in one column.
		putRight("dataIteratorProvider", "dataIteratorProvider-label,providerMtd-label,iteratorType-label", 5);
		alignBelow("providerMtd", "dataIteratorProvider", 5);
		alignBelow("iteratorType", "providerMtd", 5);

		// move browser panel down
		putBelow("methodBrowserPane", "iteratorType", 5);
		stickLeft("methodBrowserPane");
		stickRight("methodBrowserPane");
		stickBottom("methodBrowserPane");

		// setup listeners
		setListeners();
	}
	
	@Override
	public void setVisible(boolean f) {
		super.setVisible(f);
		
		// The browser's tree is loaded only on the first show.
		if (f && !m_Initialized) {
			m_Initialized = true;
			
			// request values be loaded
			m_MethodBrowserPane.loadTree();
		}
	}
	
	/**
	 * Determines if the current page can be flipped forward. If the provider
	 * class or the provider method is missing this returns false.
	 * 
	 * @return <code>true</code> if the page can be flipped
	 */
	@Override
	public boolean canFlipToNextPage() {
		// make sure text fields are populated (they are auto-populated by
		// selections in the browser) and set the error condition if necessary
		boolean ok = true;

		setError(null);

		// The provider is checked before the method, so only the first missing value is reported.
		if (StringUtil.isEmpty(m_DataIteratorProvider.getText())) {
			setError(I18N.ENSEMBLE.getString("DS.JavaObjectIteratorPage.DI_PROVIDER_REQUIRED"));
			ok = false;
		} else if (StringUtil.isEmpty(m_ProviderMethod.getText())) {
			setError(I18N.ENSEMBLE.getString("DS.JavaObjectIteratorPage.PROVIDER_METHOD_REQUIRED"));
			ok = false;
		}

		// refresh the message
		m_Wizard.getContainer().updateMessage();
		// The superclass check runs only when both fields are filled.
		return ok && super.canFlipToNextPage();
	}

	/**
	 * @return <code>true</code> if page is complete
	 * @exclude
	 */
	public boolean isPageComplete() {
		// Always false, so this page never enables Finish; completion is decided on the data class
		// page.
		return false;
	}

	/**
	 * Returns the dataIterator provider class.
	 * 
	 */
	public String getDataIteratorProvider() {
		return m_DataIteratorProvider.getText();
	}

	/**
	 * Returns the provider's data iterator method.
	 * 
	 */
	public String getProviderMethod() {
		return m_ProviderMethod.getText();
	}

	/**
	 * Returns the iterated type
	 * 
	 */
	public String getIteratorType() {
		return m_IteratorType.getText();
	}

	/**
	 * Set up listeners
	 */
	private void setListeners() {
		// generic tree selection listener
		JTree tree = m_MethodBrowserPane.getClassTree();
		JTable mtdTable = m_MethodBrowserPane.getMethodTable();
		ListSelectionModel lsm = mtdTable.getSelectionModel();

		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent evt) {
				// get class name from selected tree node
				m_DataIteratorProvider.setText(ExtUtil.getSelectedClass(evt));

				// set dependent fields into incomplete state by clearing them
				m_ProviderMethod.setText("");
				m_IteratorType.setText("");
			}
		});

		// selector syncs with dependent fields
		// SELECTION OF DATA ITERATOR COLUMN MUST MATCH THAT IN THE TABLE
		lsm.addListSelectionListener(new LSL(mtdTable));
	}

	public static final String PAGE_NAME = "JavaObjectDataIteratorPage";

	JTextField m_DataIteratorProvider;
	JTextField m_ProviderMethod;
	JTextField m_IteratorType;

	private boolean m_Initialized;
	private MethodBrowserPane m_MethodBrowserPane;
}
