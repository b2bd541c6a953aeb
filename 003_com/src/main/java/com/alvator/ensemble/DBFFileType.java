/*
 * Treats .dbf files in the repository as external files that can be opened by a viewer registered
 * for the dbf extension, or turned into a data source. Default and popup actions ask the
 * IMIMEManager for an entry matching EXT, and when one exists IRepositoryActions builds the
 * open-external action. DefineDataSource reads the DBF schema through an XBaseDataSource, saves it
 * as a new .ds file beside the DBF under a free name, and opens that file.
 */
package com.alvator.ensemble;

import com.alvator.arch.Elixir;
import com.alvator.arch.IPanelView;
import com.alvator.arch.IViewModel;
import com.alvator.arch.mime.IMIMEManager;
import com.alvator.arch.mime.MIMEEntry;
import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.IRepositoryActions;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.data2.datasource.xbase.XBaseDataSource;
import com.alvator.ensemble.ds.DSUtil;
import com.alvator.ensemble.images.Icons;
import com.alvator.i18n.Bundle;
import com.alvator.util.FileUtil;
import com.alvator.v2.repository.FileObject;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Action;

import org.apache.log4j.Logger;

public class DBFFileType extends FileType {

	public static final String MIME_TYPE = "application/x-dbf";

    public static final String EXT = "dbf";

	public DBFFileType() {
		super("DBF", EXT, Icons.DATASOURCE, RepositoryExplorer.FILE_FLAVOR);
	}

	public String getMimeType() {
		return MIME_TYPE;
	}

	public Action getAddAction(FileObject parent) {
		return null;
	}

	public Action getPropertiesAction(FileObject fo) {
		return null;
	}

	/**
	 * Passes the bare extension "dbf" as the filename, so the lookup is by extension only; with no
	 * registered entry there is no default action.
	 */
	public Action getDefaultAction(FileObject fo) {
		IMIMEManager mgr = Elixir.get(IMIMEManager.class);
		MIMEEntry entry = mgr.getEntryForFilename(EXT);
		if (entry != null) {
			IRepositoryActions actions 
				= Elixir.get(IRepositoryActions.class);
			return actions.getOpenExternalAction(fo, entry);
		}
		else
			return null;
	}

	public Action[] getPopupActions(FileObject fo) {
		Action[] ret;
		IMIMEManager mgr = Elixir.get(IMIMEManager.class);
		MIMEEntry entry = mgr.getEntryForFilename(EXT);
		if (entry != null) {
			IRepositoryActions actions 
				= Elixir.get(IRepositoryActions.class);
			// Licence gating applies only when a viewer entry exists; without one, just the define
			// action is returned and its enabled state is not changed here.
			if (EnsembleOptions.isEditable())
				ret = new Action[]
					{ actions.getOpenExternalAction(fo, entry), 
					  new DefineDataSource(fo) };
			else
				ret = new Action[]{ actions.getOpenExternalAction(fo, entry) };

			boolean licensed = EnsembleOptions.isLicensed();
			for (int i = 0; i < ret.length; i++)
				ret[i].setEnabled(licensed);
		}
		else
			ret = new Action[]{ new DefineDataSource(fo) };

		return ret;
	}

	/**
	 * No panel view is built; DBF files open only through the external action.
	 */
	public IPanelView createView(FileObject fo) {
		return null;
	}

	public javax.swing.Icon getRenderableIcon() {
		return com.alvator.icons.FileIcons.DBF_FILE;
	}

	protected static final Logger m_Log = 
		Logger.getLogger(DBFFileType.class);

	protected static class DefineDataSource extends EnsembleAction {

		public DefineDataSource(FileObject fo) {
			super("Repository.DefineDBFDataSource");
			m_FileObject = fo;
		}

		public void actionPerformed(ActionEvent ev) {
			m_Log.info("define datasource " + m_FileObject.getPath());
			XBaseDataSource ds = new XBaseDataSource();
			// The URL names the file by the repository: prefix followed by its repository path.
			ds.setURL("repository:" +  m_FileObject.getPath());
			try {
				// The schema is inferred before any file is created, so a read failure leaves no
				// empty .ds file behind.
				ds.inferSchema();
				FileObject parent = m_FileObject.getParent();
				String name = FileUtil.getNameWithoutExtension(
          m_FileObject.getName());
				FileObject child = getNewChild(parent, name);
				// Re-derives the name from the file actually created, so the data source name
				// matches a numbered file such as sales2.
				name = FileUtil.getNameWithoutExtension(child.getName());
				ds.setName(name);
				DSUtil.save(child, ds);
				IViewModel vm = Elixir.get(IViewModel.class);
				vm.openFile(child);
			}
			catch (IOException ex) {
				Elixir.error(Bundle.ARCH.getString("Error.SAVING_CHANGES"), 
							 ex);
			}
		}

		/**
		 * Probes parent for a free name: for "sales" it tries sales.ds, then sales2.ds, sales3.ds
		 * and so on, creating the first one that is missing, so the suffix 1 is never used. The
		 * loop ends only when getChild returns null.
		 */
		private static FileObject getNewChild(FileObject parent, String name) 
			throws IOException {

      String test = name + ".ds";
      int idx = 2;
      while (true) {
        FileObject child = parent.getChild(test);
        if (child == null) {
          return parent.createData(test); 
        }
        test = name + idx + ".ds";
        idx++;
      }
	}

		private FileObject m_FileObject;
	}
}
