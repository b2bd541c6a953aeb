/*
 * Describes data source (.ds) files and builds the actions and view the repository offers for
 * them. Add and properties actions require the Ensemble licence and edit rights, while the popup
 * menu mixes the shared open-file action with this type's own actions and disables all of them
 * without a licence. Add and properties both open a DataSourceWizard, generation runs
 * DSGenerateWizard either interactively or directly, and createView shows a DSPanel for the file.
 */
package com.alvator.ensemble;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirAction;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IPanelView;
import com.alvator.arch.repository.BasicRepositoryActions;
import com.alvator.arch.repository.FileType;
import com.alvator.ensemble.ds.DSGenerateWizard;
import com.alvator.ensemble.ds.DSPanel;
import com.alvator.ensemble.images.Icons;
import com.alvator.i18n.Bundle;
import com.alvator.i18n.I18NUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.wizard.datasource.DataSourceWizard;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Action;

import org.apache.log4j.Logger;

public class DataSourceFileType extends FileType {

	public static final String MIME_TYPE = "text/x-datasource";

	/**
	 * The flavour's MIME string differs from MIME_TYPE, so the two cannot be used interchangeably.
	 */
	public static final DataFlavor DATASOURCE_FLAVOR = 
		new DataFlavor("application/x-repository-datasource", null);

	public DataSourceFileType() {
		super("DataSource", "ds", Icons.DATASOURCE, DATASOURCE_FLAVOR);
	}

	public String getMimeType() {
		return MIME_TYPE;
	}

	public Action getAddAction(FileObject parent) {
		if (EnsembleOptions.isLicensed() && EnsembleOptions.isEditable())
			return new AddDataSource(parent);
		return null;
	}

	public Action getPropertiesAction(FileObject fo) {
		if (EnsembleOptions.isLicensed() && EnsembleOptions.isEditable())
			return new OpenDataSourceProperties(fo);
		return null;
	}

	public Action[] getPopupActions(FileObject fo) {
		ElixirAction ret[];
		// The cast requires BasicRepositoryActions.getOpenFile to return an ElixirAction; anything
		// else throws a ClassCastException here.
		if (EnsembleOptions.isEditable())
			ret = new ElixirAction[]
				{ (ElixirAction) BasicRepositoryActions.getOpenFile(fo),
					new OpenDataSourceProperties(fo), 
					new DSGenerateAction(fo) };
		else
			ret = new ElixirAction[]
				{ (ElixirAction) BasicRepositoryActions.getOpenFile(fo),
					new DSGenerateAction(fo) };

		// The licence flag is applied to every entry, including the shared open-file action.
		boolean licensed = EnsembleOptions.isLicensed();
		for (int i = 0; i < ret.length; i++) {
			ret[i].setEnabled(licensed);
		}
		
		return ret;
	}

	/**
	 * Viewing needs only the licence, not edit rights, so users without edit rights can still open
	 * the panel.
	 */
	public IPanelView createView(FileObject fo) {
		if (EnsembleOptions.isLicensed()) {
			try {
				return new DSPanel(fo);
			}
			catch(IOException ex) {
				// If DSPanel cannot read the file, the error names the file and no view is
				// returned.
				Elixir.error(
					I18NUtil.getString(Bundle.ARCH, "Error.CANT_READ_FILE_X",  
									   fo.getName()));
				return null;
			}

		} 
		else {
			Elixir.error(I18N.ENSEMBLE.getString("DataSource.License.Error"));
			return null;
		}
	}

	protected static final Logger m_Log = 
		Logger.getLogger(DataSourceFileType.class);

	protected static class AddDataSource extends EnsembleAction {
	
		public AddDataSource(FileObject fo) {
			super("Repository.AddDataSource");
			m_FileObject = fo;
		}
		
		public void actionPerformed(ActionEvent ev) {
			// m_FileObject here is the target folder; an IOException from the wizard is only
			// logged.
			m_Log.info("add datasource " + m_FileObject.getPath());
			try {
				ElixirFrame f = Elixir.get(ElixirFrame.class);
				f.showWizard(new DataSourceWizard(m_FileObject));
			}
			catch (IOException ex) {
				m_Log.error("Add DataSource error", ex);
			}
		}
		
		private FileObject m_FileObject;
	}


	protected static class OpenDataSourceProperties extends EnsembleAction {

		public OpenDataSourceProperties(FileObject fo) {		
			super("Repository.OpenDataSourceProperties");
			m_FileObject = fo;
		}
		
		public void actionPerformed(ActionEvent ev) {
			m_Log.info("open properties " + m_FileObject.getPath());
			try {
				ElixirFrame f = Elixir.get(ElixirFrame.class);
				f.showWizard(new DataSourceWizard(m_FileObject));
			}
			catch(IOException ex) {
				Elixir.error(I18N.ENSEMBLE.getString("DataSource.PROPERTIES_ERROR"),ex);
			}
 		}
		
		private FileObject m_FileObject;
	}

	protected static class DSGenerateAction extends EnsembleAction {
	
		public DSGenerateAction(FileObject fo) {
			super("Repository.DSGenerate");
			m_FileObject = fo;
		}
		
		public void actionPerformed(ActionEvent ev) {
			m_Log.info("generate datasource " + m_FileObject.getPath());
			try {
				// Show the wizard only when it needs user input
				ElixirFrame f = Elixir.get(ElixirFrame.class);
				DSGenerateWizard wiz = new DSGenerateWizard(m_FileObject);
				// When needsWizard is false, generate runs directly on the calling thread with no
				// wizard shown.
				if (wiz.needsWizard())
					f.showWizard(wiz);
				else
					wiz.generate();
			}
			catch (IOException ex) {
				// Failures from building the wizard and from direct generation both end here with
				// the opening-error message.
				Elixir.error(I18N.ENSEMBLE.getString("DataSource.OPENING_ERROR"), ex);
			}
		}
		
		private FileObject m_FileObject;
	}
}
