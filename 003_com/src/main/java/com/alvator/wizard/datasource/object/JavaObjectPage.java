/*
 * First page of the Java object datasource wizard, for editing the datasource name, description
 * and schema. A guided builder can fill the schema and pass a generated script to the script page.
 * Data source values are loaded on the first show and written back in doFinish, which then hands
 * the data source to the script page. Secured read-only mode disables editing. Hide-internals mode
 * hides everything except the name and description components and sends navigation straight to the
 * Security page.
 */
package com.alvator.wizard.datasource.object;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.object.ObjectDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.CodeBlock;
import com.alvator.wizard.datasource.DSFirstPage;
import com.alvator.wizard.datasource.DataSchemaPanel;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.awt.Component;
import java.net.MalformedURLException;
import java.util.HashMap;

import javax.swing.JButton;

/**
 * The <strong>JavaObjectPage</strong> is the first page for the Java object datasource wizard. While a
 * datasource is being edited, the name, description and schema of the
 * datasource are presented on this page.
 *
 * @see com.alvator.data2.datasource.object.ObjectDataSource
 *
 */
public class JavaObjectPage extends DSFirstPage implements IFinishPage {
	/**
	 * Schema table whose columns also carry a method signature, looked up by column name in a map
	 * that associate fills before setSchema is called.
	 */
	private class MethodDataSchemaPanel extends DataSchemaPanel {
		protected class MethodSchemaColumn extends SchemaColumn {
			/**
			 * This default stays in place until setMethodSig is given a non-null signature.
			 */
			private String m_MtdSig = "\" *INSERT OWN METHOD* No Valid Method Inferred. \"";
			public MethodSchemaColumn() {
			}
			public MethodSchemaColumn(String mtdSig) {
				this();
				m_MtdSig = mtdSig;
			}
			public void setMethodSig(String mtdSig) {
				// Null is ignored, so a column with no map entry keeps the default signature.
				if (mtdSig != null)				
					m_MtdSig = mtdSig;
			}
			public String getMethodSig() {
				return m_MtdSig;
			}
		}

		public void initMap() {
			m_Map.clear();
		}
		
		public void associate(String fieldName, String mtdSig) {
			m_Map.put(fieldName, mtdSig);
		}
		
		public void setSchema(DataSchema schema) {
			super.setSchema(schema);
			
			// Each model row is one schema column, and the rows are walked from last to first.
			int schemaColCount = m_ColumnModel.getRowCount();
			while (schemaColCount > 0) {
				schemaColCount--;
				// This cast holds because newColumn creates every column as a MethodSchemaColumn.
				MethodSchemaColumn msc = ((MethodSchemaColumn)m_ColumnModel.getColumn(schemaColCount));
				msc.setMethodSig(m_Map.get(msc.name));
			}
		}
		
		public String[] getSchemaMethodSigs() {
			int schemaColCount = m_ColumnModel.getRowCount();
			// Although the loop runs backwards, the array is indexed by row, so signatures come
			// out in column order; an empty schema gives an empty array.
			String[] mtdSigs = new String[schemaColCount];
			while (schemaColCount > 0) {
				schemaColCount--;
				MethodSchemaColumn msc = ((MethodSchemaColumn)m_ColumnModel.getColumn(schemaColCount));
				mtdSigs[schemaColCount] = msc.getMethodSig();
			}
			return mtdSigs;
		}
		@Override
		protected SchemaColumn newColumn() {
			return new MethodSchemaColumn();
		}
		private HashMap<String,String> m_Map = new HashMap<String,String>();
		

	}
	/**
	 * the page name
	 */
	public static final String PAGE_NAME = "Java";
	
	/**
	 * Constructor for <code>JavaObjectPage</code>
	 */
	public JavaObjectPage() {
		// The second argument names the script page as the next page.
		super(PAGE_NAME, "JavaObjectScriptPage");
		
		I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.JavaObjectPage");
		setIcon(DatasourceIcons.DATASOURCE_IMAGE);
	}
	
	@Override
	public void setVisible(boolean f) {
		super.setVisible(f);
		IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
		ObjectDataSource ds = (ObjectDataSource) wizard.getDataSource();
		
		if (f) {
			// The data source is read only on the first show so later shows don't overwrite edits;
			// a null schema leaves the panel as it is.
			if (!m_Initialized) {
				m_Name.setText(ds.getName());
				m_Description.setText(ds.getDescription());
				
				DataSchema schema = ds.getSchema();
				if (schema != null) {
					m_SchemaPanel.setSchema(schema);
				}
				
				m_Initialized = true;
			}
		}
		
		// This runs on every visibility change, whether hidden or shown, so the security flags are
		// applied again each time.
		updateComponentStatus(wizard);
	}
	
	private void updateComponentStatus(IDataSourceWizard wizard) {
		boolean writable = !wizard.isSecuredReadOnly();
		boolean  showInternals =  !wizard.isSecuredHideInternals();
		
		m_Name.setEnabled(writable);
		m_Description.setEnabled(writable);
		m_SchemaPanel.setEnabled(writable);
		m_GuidedBuilder.setEnabled(writable);
		
		Component[] components = this.m_Component.getComponents();
	    for(Component component:components ){
	    	String name = component.getName();
	    	// Components named with the name or description prefixes, including their labels, stay
	    	// visible; all others follow showInternals.
	    	if (!(name.startsWith("DSFirstPage.name") || name.startsWith("DSFirstPage.desc")))
	    		component.setVisible(showInternals);
	    }				
	}
	
	@Override
	public void setWizard(IWizard wizard) {
		super.setWizard(wizard);
		
		m_Component.add(m_GuidedBuilder = SwingFactory.newButton("guidedBuilder", 
				new CodeBlock(this, "guidedBuilder")));
		m_Component.add(m_SchemaPanel);
		
		putRight("DSFirstPage.name", "DSFirstPage.name-label,DSFirstPage.desc-label", 10);
		
		putBelow("guidedBuilder", "DSFirstPage.desc", 5);
		hCenter("guidedBuilder");
		
		putBelow("schema", "guidedBuilder", 5);
		stickLeft("schema");
		stickRight("schema");
		stickBottom("schema");
		I18N.ENSEMBLE_MAP.injectComponents("DS.JavaObjectPage.",m_Component);
	}
	
	public void guidedBuilder() {
		ElixirFrame f = Elixir.get(ElixirFrame.class);
		
		try {
			GuidedJavaScriptWizard wiz = new GuidedJavaScriptWizard();
			
			f.showWizard(wiz);
	
			// When the guided wizard finished, the generated schema replaces the table and the
			// generated script goes to the script page; otherwise nothing changes.
			if (wiz.isFinished()) {
				setSchema(wiz.getSchema());
				
				JavaObjectScriptPage scriptPage = (JavaObjectScriptPage) m_Wizard.getPage("JavaObjectScriptPage");
				
				scriptPage.setScript(wiz.getScript());
			}		
		} catch (MalformedURLException ex) {
			// Thrown by the GuidedJavaScriptWizard constructor and reported through Elixir.error;
			// the page is left unchanged.
			Elixir.error(I18N.ENSEMBLE.getString("DS.JavaObjectPage.MALFORMED_URL"), ex);
		}
	}

	public void setSchema(DataSchema schema) {
		// A null schema is ignored and the current table is kept.
		if (schema != null) {
			m_SchemaPanel.setSchema(schema);			
		}		
	}
	
	public String[] getSchemaMethodSigs() {
			return m_SchemaPanel.getSchemaMethodSigs();	
	}
	
	public IWizardPage getNextPage() {
		IWizardPage nextPage  = null;
		IWizard wiz = m_Wizard;
		IDataSourceWizard wizard = (IDataSourceWizard)wiz;
		boolean hideInternals  = wizard.isSecuredHideInternals();
		// With internals hidden, the script page is skipped.
		if (hideInternals) 
			nextPage  = m_Wizard.getPage("Security");
		else 
			nextPage  = super.getNextPage();
		
		return nextPage;
	}
	
	/**
	 * Determines if the current page can be flipped forward. If the page
	 * is not complete this returns false.
	 * 
	 * @return <code>true</code> if the page can be flipped
	 */
	public boolean canFlipToNextPage() {
		boolean ok = true;

		// The base page's completeness and its flip rule must both hold; the message area is
		// refreshed either way.
		ok &= super.isPageComplete();
		m_Wizard.getContainer().updateMessage();

		return ok & super.canFlipToNextPage();
	}
	
	public boolean isPageComplete() {
		// Because this delegates to canFlipToNextPage, each call also refreshes the wizard
		// message.
		return canFlipToNextPage();
	}

	/**
	 * Name, description and schema are written into the data source first, and then the script
	 * page completes the same data source.
	 */
	public void doFinish() {
		IDataSourceWizard wiz =  (IDataSourceWizard)m_Wizard;
		ObjectDataSource ds = (ObjectDataSource) wiz.getDataSource();
		ds.setName(m_Name.getText());
		ds.setDescription(m_Description.getText());
		ds.setSchema(m_SchemaPanel.getSchema());
		
		JavaObjectScriptPage scriptPage = (JavaObjectScriptPage) m_Wizard.getPage("JavaObjectScriptPage");
		
		scriptPage.doFinish(ds);
		
	}
	
	private MethodDataSchemaPanel m_SchemaPanel = new MethodDataSchemaPanel();
	
	private JButton m_GuidedBuilder;
	private boolean m_Initialized;


}
