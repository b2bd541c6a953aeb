/*
 * Two-page wizard that collects a data iterator provider and method, then a data class, and has
 * the class page generate a script and schema from them. Finishing is allowed only when the class
 * page is complete. The results are read through getSchema and getScript after a successful
 * finish.
 */
package com.alvator.wizard.datasource.object;

import com.alvator.data2.DataSchema;
import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.Wizard;

import java.net.MalformedURLException;

public class GuidedJavaScriptWizard extends Wizard{

	public GuidedJavaScriptWizard() throws MalformedURLException {
		super(I18N.ENSEMBLE.getString("GuidedJavaScriptWizard.TITLE"));

		m_IteratorPage.setWizard(this);
		m_DataPage.setWizard(this);
		m_Pages.add(m_IteratorPage);
		m_Pages.add(m_DataPage);
	}

	@Override
	public boolean canFinish() {
		return m_DataPage.isPageComplete();
	}

	@Override
	public boolean performFinish(){
		// The superclass result is ignored. The outcome comes from doFinish, which fails when no
		// script was generated.
		super.performFinish();
		
		return m_DataPage.doFinish();
	}

	public DataSchema getSchema(){
		return m_DataPage.getSchema();	
	}

	public String getScript(){
		return m_DataPage.getScript();
	}

	private JavaObjectDataIteratorPage m_IteratorPage = new JavaObjectDataIteratorPage();
	private JavaObjectDataClassPage m_DataPage = new JavaObjectDataClassPage();
}
