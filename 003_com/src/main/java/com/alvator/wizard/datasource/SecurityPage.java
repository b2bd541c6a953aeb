/*
 * Supplies the data source wizard's version of the security page by filling in the
 * BasicSecurityPage hooks from the wizard's current data source: its ISecurity adapter, its dirty
 * state and a fixed module name. Before each showing it sets a warning text for composite data
 * sources and clears that text for all others.
 */
package com.alvator.wizard.datasource;

import com.alvator.arch.IDirtyState;
import com.alvator.arch.ISecurity;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.IFinishPage;

public class SecurityPage 
extends BasicSecurityPage 
implements IFinishPage{

	@Override
	public void setVisible (boolean visible) {

        IDataSource src = ((IDataSourceWizard)m_Wizard).getDataSource();
		if (src instanceof CompositeDataSource){
		  String text = I18N.ENSEMBLE.getString("SecurityPage.Composite.Security.Warning");
		  m_Information.setText(text);
		} else {
		   m_Information.setText("");
		}
		// The information text is set before the page is made visible, so it is already correct
		// when the page appears.
		super.setVisible(visible);
    }

	@Override
	protected ISecurity getSecurity() {
		IDataSourceWizard dswiz = (IDataSourceWizard)m_Wizard;
		IDataSource src = dswiz.getDataSource();
		return src.getAdapter(ISecurity.class);
	}

	@Override
	protected void setDirty(boolean dirty) {
		IDataSourceWizard dswiz = (IDataSourceWizard)m_Wizard;
		IDataSource src = dswiz.getDataSource();
		IDirtyState state = src.getAdapter(IDirtyState.class);
		// Data sources without a dirty-state adapter simply ignore the change.
		if (null != state){
			state.setDirty(dirty);
		}
	}

	@Override
	protected String getModuleName() {		
		return "Ensemble";
	}
}
