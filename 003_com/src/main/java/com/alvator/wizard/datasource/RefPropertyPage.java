/*
 * A wizard page that edits the argument list of a reference data source. Its extract button takes
 * the data source path currently typed on RefPage and, if that path holds parameters, lets the
 * user supply values through a parameter wizard. It then loads the referenced data source and adds
 * one argument for each declared parameter, using the parameter's default value. Arguments are
 * loaded from the RefDataSource on the first showing and are written back only by performFinish,
 * which RefPage.doFinish calls.
 */
package com.alvator.wizard.datasource;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.ParameterUtil;
import com.alvator.data2.datasource.Argument;
import com.alvator.data2.datasource.RefDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.ParameterUI;
import com.alvator.i18n.I18NUtil;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IWizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;

@SuppressWarnings("serial")
public class RefPropertyPage extends RelativeLayoutWizardPage 
implements ActionListener{

	public static final String PAGE_NAME = "RefProperties";

	private JButton m_Extract;
	private RefArgPanel m_ArgPanel;
	private boolean m_Initialized;
	
	public RefPropertyPage() {
		super(PAGE_NAME, "Security");
		I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.RefPropertyPage");
	}

	@Override
	public boolean isPageComplete() {
		// This page never blocks moving on or finishing.
		return true;
	}
	
	@Override
	public void setWizard(IWizard wizard) {
		super.setWizard(wizard);

		m_Extract = SwingFactory.newButton("extract");
		m_Extract.addActionListener(this);
		m_ArgPanel = new RefArgPanel();
		m_Component.add(m_Extract);
		m_Component.add(m_ArgPanel);

		I18N.ENSEMBLE_MAP.injectComponents("DS.RefPropertyPage.", m_Component);
		stickTop("extract");
		hCenter("extract");
		putBelow("args", "extract", 5);
		stickLeft("args");
		stickRight("args");
		stickBottom("args");
	}

	@Override 
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		m_ArgPanel.setCurrent(visible);
		
		IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;

		// Arguments are loaded only once, so edits made in the panel survive moving back and forth
		// between pages.
		if (visible && !m_Initialized) {
			RefDataSource ds = (RefDataSource)wizard.getDataSource();
			m_ArgPanel.setArguments(ds.getArguments());
			m_Initialized = true;
		}
		
		updateComponentStatus(wizard);	
	}

	private void updateComponentStatus(IDataSourceWizard wizard) {		
		boolean writable = !wizard.isSecuredReadOnly();
		m_Extract.setEnabled(writable);
		m_ArgPanel.setEnabled(writable);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		RefPage refPage = (RefPage)m_Wizard.getPage(RefPage.PAGE_NAME);
		String dsName = refPage.getDSName();
		
		ArgumentMap map = new ArgumentMap();
		map.extractParameters(dsName);
		List<Parameter> ps = map.getParameters();
		
		// If the user cancels the parameter wizard, the path is used with its placeholders left
		// unsubstituted.
		if (ParameterUtil.getParamCount(ps) > 0) {
			// substitute them.
			ParameterUI ui = new ParameterUI(ps,null);
			ElixirFrame f = Elixir.get(ElixirFrame.class);
			f.showWizard(ui);
			if (ui.isFinished()) {
				dsName = ui.substitute(dsName);
			}
		}


		DataSourceManager dsm = Elixir.get(DataSourceManager.class);
		try {
			// The panel is not cleared first, so the new arguments go after any that are already
			// listed; if loading fails, an error is shown and nothing is added.
			IDataSource ds = dsm.getDataSource(dsm, dsName);
			for (Parameter p : ds.getParameters()) {
				m_ArgPanel.addArgument(new Argument(p.getName(),p.getDefaultValue()));
			}
		}
		catch (DataException ex) {
			String msg = I18NUtil.getString(I18N.ENSEMBLE,"DS.RefPropertyPage.CANT_READ", dsName,ex);
			Elixir.error(msg);
		}
	}
	
	public void performFinish() {
		// If the page was never shown, the panel was never loaded, so the data source's existing
		// arguments are left as they are instead of being wiped.
		if (m_Initialized) {
			IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;
			RefDataSource ds = (RefDataSource)wizard.getDataSource();
			// The saved list replaces the old one entirely, in the panel's order.
			ds.removeAllArguments();
			List<Argument> args = m_ArgPanel.getArguments();
			for (Argument arg : args) {
				ds.addArgument(arg.getName(),arg.getValue());
			}
		}
	}
}
