/*
 * Describes connection pool files in the repository and supplies the actions the repository offers
 * on them. Add, properties and view requests are gated on the Ensemble licence and edit checks
 * from EnsembleOptions. Each returned action keeps its FileObject and, when performed, looks up
 * the ElixirFrame and shows a wizard. Adding and editing both open a ConnectionPoolWizard, while
 * CreateJDBC opens a DataSourceWizard pre-filled with a JDBC source that points at the pool.
 */
package com.alvator.ensemble;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IPanelView;
import com.alvator.arch.repository.FileType;
import com.alvator.data2.datasource.jdbc.JDBCConnector;
import com.alvator.data2.datasource.jdbc.JDBCDataSource;
import com.alvator.ensemble.images.Icons;
import com.alvator.v2.repository.FileObject;
import com.alvator.wizard.datasource.DataSourceWizard;
import com.alvator.wizard.pool.ConnectionPoolWizard;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Action;

import org.apache.log4j.Logger;

public class ConnectionPoolFileType extends FileType {

	public static final String MIME_TYPE 
		  = "application/x-repository-connection-pool";

	/**
	 * The flavour is built from the same MIME string as MIME_TYPE, but as a separate literal, so a
	 * change to one must be copied to the other.
	 */
	public static final DataFlavor CONNECTION_POOL_FLAVOUR 
		  = new DataFlavor("application/x-repository-connection-pool", null);

	public ConnectionPoolFileType() {
		super("ConnectionPool", "pool",
			  Icons.CONNECTION_POOL, CONNECTION_POOL_FLAVOUR);
	}

	public String getMimeType() {
		return MIME_TYPE;
	}

	/**
	 * Returns null unless Ensemble is both licensed and editable; parent is the folder the new
	 * pool goes into.
	 */
	public Action getAddAction(FileObject parent) {
		if (EnsembleOptions.isLicensed() && EnsembleOptions.isEditable())
			return new AddPool(parent);
		return null;
	}

	public Action getPropertiesAction(FileObject fo) {
		if (EnsembleOptions.isLicensed() && EnsembleOptions.isEditable())
			return new OpenPoolProperties(fo);
		return null;
	}

	/**
	 * When not editable the menu is empty; otherwise both actions are built and then disabled when
	 * there is no licence, so a user with edit rights but no licence gets them present but
	 * disabled.
	 */
	public Action[] getPopupActions(FileObject fo) {
		Action ret[];
		if (EnsembleOptions.isEditable())
			ret = new Action[]
				{ new OpenPoolProperties(fo), new CreateJDBC(fo) };
		else
			ret = new Action[]{};

		boolean licensed = EnsembleOptions.isLicensed();
		for (int i = 0; i < ret.length; i++) {
			ret[i].setEnabled(licensed);
		}

		return ret;
	}

	/**
	 * Opens the properties wizard directly and returns null, so no panel view is ever created for
	 * a pool; without licence and edit rights it reports an error instead.
	 */
	public IPanelView createView(FileObject fo) {
		if (EnsembleOptions.isLicensed() && EnsembleOptions.isEditable()) {
			OpenPoolProperties action = new OpenPoolProperties(fo);
			action.actionPerformed(null);
			return null;
		} 
		else {
			Elixir.error(I18N.ENSEMBLE.getString("ConnectionPool.License.Error"));
			return null;
		}
	}

	protected static final Logger m_Log = 
		Logger.getLogger(ConnectionPoolFileType.class);

	protected static class AddPool extends EnsembleAction {
	
		public AddPool(FileObject fo) {
			super("Repository.AddConnectionPool");
			m_FileObject = fo;
		}
		
		/**
		 * The wizard is opened on the parent folder passed to getAddAction; an IOException is only
		 * logged, not shown to the user.
		 */
		public void actionPerformed(ActionEvent ev) {
			m_Log.info("add connection pool " + m_FileObject.getPath());
			try {
				ElixirFrame f = Elixir.get(ElixirFrame.class);
				f.showWizard(new ConnectionPoolWizard(m_FileObject));
			}
			catch (IOException ex) {
				m_Log.error("Add Connection Pool error", ex);
			}
		}
		
		private FileObject m_FileObject;
	}

	protected static class OpenPoolProperties extends EnsembleAction {

		public OpenPoolProperties(FileObject fo) {		
			super("Repository.OpenConnectionPoolProperties");
			m_FileObject = fo;
		}
		
		public void actionPerformed(ActionEvent ev) {
			m_Log.info("open properties " + m_FileObject.getPath());
			try {
				ElixirFrame f = Elixir.get(ElixirFrame.class);
				f.showWizard(new ConnectionPoolWizard(m_FileObject));
			}
			catch(IOException ex) {
				// Unlike AddPool, a failure here is reported through Elixir.error with a localized
				// message.
				Elixir.error(I18N.ENSEMBLE.getString("ConnectionPool.PROPERTIES_ERROR"),ex);
			}
 		}
		
		private FileObject m_FileObject;
	}

	protected static class CreateJDBC extends EnsembleAction {
	
		public CreateJDBC(FileObject fo) {
			super("Repository.CreateJDBC");
			m_FileObject = fo;
		}
		
		public void actionPerformed(ActionEvent ev) {
			try {
				// The new data source is created beside the pool, in the pool's parent folder
				// rather than in the pool file itself.
				FileObject parent = m_FileObject.getParent();	
				JDBCDataSource src = new JDBCDataSource();
				JDBCConnector.Pool conn = new JDBCConnector.Pool();
				// The connector refers to the pool by its repository path, the same path string
				// getPath returns for this file.
				conn.pool = m_FileObject.getPath();
				src.setConnector(conn);
				
				// Pop up data source wizard
				DataSourceWizard wiz = new DataSourceWizard(parent);
				wiz.setDataSource(src);
				ElixirFrame f = Elixir.get(ElixirFrame.class);
				f.showWizard(wiz);
			}
			catch (IOException ex) {
				Elixir.userError(I18N.ENSEMBLE.getString("Repository.CreateJDBC.ERROR"));
			}
		}
		
		private FileObject m_FileObject;
	}
}
