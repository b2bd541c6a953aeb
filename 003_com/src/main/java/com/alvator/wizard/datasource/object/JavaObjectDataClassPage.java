/*
 * Last page of the guided wizard, where the data class is typed or picked from a class tree
 * supplied by the extension service. Components are built in setWizard, and the tree model is
 * loaded when the page is first shown. The page is complete only when the name is non-empty and
 * the service reports that the class exists. doFinish takes the provider class and method from the
 * iterator page, passes them with this class to the generator, and keeps the resulting schema and
 * script for the wizard to read.
 */
package com.alvator.wizard.datasource.object;

import com.alvator.arch.Elixir;
import com.alvator.arch.IExt;
import com.alvator.arch.ext.ExtUtil;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataSchema;
import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.TCellRenderer;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IWizard;
import com.alvator.util.StringUtil;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;

public class JavaObjectDataClassPage extends RelativeLayoutWizardPage {

	/**
	 * After each tree selection the class name is copied into the field and the container is asked
	 * to update its buttons.
	 */
	private class ClassPathTSL implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent evt) {
			m_DataClass.setText(ExtUtil.getSelectedClass(evt));
			getWizard().getContainer().updateButtons();
		}
	}

	public JavaObjectDataClassPage() {
		super(PAGE_NAME, null);
		
		I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.JavaObjectDataClassPage");
		
		setIcon(DatasourceIcons.DATASOURCE_IMAGE);
	}

	@Override
	public void setWizard(IWizard wizard) {
		super.setWizard(wizard);
		
		// data class label and field
		m_DataClass = addLabelledField("dataClass");
		
		// Typed edits reach the wizard as well, not only selections made in the tree.
		m_DataClass.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));
		
		// class selection tree panel
		m_ClassTree = new JTree((TreeModel) null);
		m_ClassTree.setRootVisible(false);
		m_ClassTree.setCellRenderer(new TCellRenderer());
		m_ClassTree.addTreeSelectionListener(new ClassPathTSL());

		// setup positions
		stickTop("dataClass");
		putRight("dataClass", "dataClass-label", 5);	
			
		JScrollPane stp = new JScrollPane(m_ClassTree);
		m_Component.add("classviewPane", stp);
		I18N.ENSEMBLE_MAP.injectComponents("DS.JavaObjectDataClassPage.",m_Component);
		
		putBelow("classviewPane", "dataClass", 5);
		stickLeft("classviewPane");
		stickRight("classviewPane");
		stickBottom("classviewPane");
		
		m_ClassTree.addTreeSelectionListener(new ClassPathTSL());
	}

	@Override 
	public void setVisible(boolean f) {
		super.setVisible(f);

		// The class tree is fetched only on the first show; m_Initialized stops later shows from
		// fetching it again.
		if (f && !m_Initialized) {
			m_Initialized = true;

			// set the model, once only
			IExt ext = Elixir.get(IExt.class);
			m_ClassTree.setModel(ext.getClassTree());
		}
	}	
	public String getSelectedClass(){
		return m_DataClass.getText();	
	}
	@Override
	public boolean canFlipToNextPage() {
		// This page is always last, since the iterator page names it as its next page.
		return false;
	}

	@Override
	public boolean isPageComplete() {
		// The error is cleared first so only the current failure is shown; an empty name is
		// reported without querying the service.
		setError(null);

		boolean ok = true;
		String dataClass = m_DataClass.getText();

		if (StringUtil.isEmpty(dataClass)) {
			setError(I18N.ENSEMBLE.getString("DS.JavaObjectDataClassPage.DATA_CLASS_REQUIRED"));
			ok = false;
		} else {
			IExt ext = Elixir.get(IExt.class);

			if (!ext.classExists(dataClass)) {
				setError(I18N.ENSEMBLE.getString("DS.JavaObjectDataClassPage.DATA_CLASS_NOT_FOUND"));
				ok = false;
			}
		}

		m_Wizard.getContainer().updateMessage();
		return ok;
	}

	public boolean doFinish(){
		JavaObjectDataIteratorPage page = (JavaObjectDataIteratorPage) m_Wizard.getPage(JavaObjectDataIteratorPage.PAGE_NAME);
		String dip = page.getDataIteratorProvider();
		String pm = page.getProviderMethod();
		String dc = getSelectedClass();
		
		IExt.GeneratorInput input = new IExt.GeneratorInput(dip, pm, dc);
		IExt ext = Elixir.get(IExt.class);
		
		IExt.GeneratedJavaScript result = ext.generate(input);
		
		// Schema and script are stored only when a script was generated; on failure the earlier
		// values stay and false is returned.
		if(result!=null && result.script!=null){
			m_Schema = result.schema;
			m_Script = result.script;
		}
				
		return result!=null && result.script!=null;
	}

	public DataSchema getSchema(){
		return m_Schema;	
	}

	public String getScript(){
		return m_Script;	
	}

	public static final String PAGE_NAME = "JavaObjectDataClassPage";
	private JTree m_ClassTree;
	private JTextField m_DataClass;

	private DataSchema m_Schema;
	private String m_Script;

	private boolean m_Initialized;
}
