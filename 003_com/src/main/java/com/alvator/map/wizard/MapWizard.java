/*
 * Runs a four-page wizard that creates a new map file or edits an existing one. Opening on a
 * folder starts a new MapFile; opening on a file, or passing a loaded MapFile, edits it. The pages
 * read and write the package-visible m_Parent, m_Child, m_MapFile and m_Shapes. On finish, each
 * page writes into m_MapFile in page order. The file is then saved by renaming and rewriting it
 * when editing, or by creating, writing, selecting and opening it when new.
 */
package com.alvator.map.wizard;

import com.alvator.arch.Elixir;
import com.alvator.arch.IViewModel;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.i18n.Bundle;
import com.alvator.map.I18N;
import com.alvator.map.IShapes;
import com.alvator.map.model.MapFile;
import com.alvator.map.sax.MapFileLoader;
import com.alvator.ui.wizard.Wizard;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;

import java.io.IOException;

/**
 * Wizard for creating or editing a map definition based on a shapefile.
 */
public class MapWizard extends Wizard {
	public static final String EXT = ".map";

	public MapWizard(FileObject fo) throws IOException
	{
		super(null);
		// A folder means a new map with no child file; otherwise the given file is edited and its
		// folder becomes the parent.
		if (fo.isFolder()) {
			m_Parent = fo;
			m_Child = null;
			m_MapFile = new MapFile();
		} else {
			m_Parent = fo.getParent();
			m_Child = fo;
			m_MapFile = MapFileLoader.readMap(m_Child);
		}
		// getTitle depends on m_Child, so it is called only after both branches have set it.
		m_WindowTitle = getTitle();
		buildPages();
	}
	
	public MapWizard(MapFile mapFile)
	{
		super(null);
		
		m_MapFile = mapFile;
		m_Child = m_MapFile.getFileObject();
		m_Parent = m_Child.getParent();
		m_WindowTitle = I18N.MAP.getString("MapWizard.EDIT_TITLE");
		buildPages();
	}
	
	protected void buildPages()
	{
		// Each page gets setWizard right away, and MainPage builds its controls there from
		// m_MapFile; that is why buildPages runs last in the constructors.
		m_MainPage = new MainPage(getTitle());
		m_MainPage.setWizard(this);
		m_Pages.add(m_MainPage);
		
		m_DataPage = new DataPage();
		m_DataPage.setWizard(this);
		m_Pages.add(m_DataPage);
		
		m_ConfigPage = new ConfigPage();
		m_ConfigPage.setWizard(this);
		m_Pages.add(m_ConfigPage);
		
		m_LayerPage = new LayerPage();
		m_LayerPage.setWizard(this);
		m_Pages.add(m_LayerPage);
	}
	
	/*
	 * Wizard overrides
	 */
	
	private String getTitle()
	{
		if (isEdit())
			return I18N.MAP.getString("MapWizard.EDIT_TITLE");
		else
			return I18N.MAP.getString("MapWizard.ADD_TITLE");
	}

	public boolean canFinish()
	{
		// Only the main and data pages decide whether Finish is allowed.
		return m_MainPage.isPageComplete() && m_DataPage.isPageComplete();
	}
	
	/**
	 * Every page writes its values into m_MapFile before saveIfNecessary reads the name and writes
	 * the file.
	 */
	public boolean performFinish() {
		super.performFinish();
		m_MainPage.performFinish();
		m_DataPage.performFinish();
		m_ConfigPage.performFinish();
		m_LayerPage.performFinish();
		m_MapFile.setDirty(true);
		saveIfNecessary();
		return true;
	}
	
	/*
	 * Internal
	 */
	
	public boolean isValidNewName(final String name) {
		// For example, "roads" is checked as "roads.map". When editing, finding the file being
		// edited counts as valid.
		String fullName = (!name.endsWith(".map")) ? (name + ".map") : name;
		FileObject fo = m_Parent.getChild(fullName);
		if (m_Child == null)
			return (fo == null);
		else
			return (fo == null || fo == m_Child);
	}

	protected boolean isEdit()
	{
		return m_Child != null;
	}

	protected void saveIfNecessary()
	{
		String name = m_MainPage.getName();
		
		if (isEdit()) {
			// A changed name is handled here by a rename. The write below runs whether or not the
			// name changed.
			if (!m_Child.getName().equals(name)) {
				// The lock is released in finally even if the rename fails. The failure is
				// reported, and the write below is still attempted.
				FileLock lock = null;
		        try {
		        	lock = m_Child.lock();
		            m_Child.rename(lock, name);
		        } catch(IOException ex) {
		        	Elixir.error(I18N.MAP.getString("MapWizard.CANT_RENAME"), ex);
		        } finally {
		        	if (lock != null)
		        		lock.releaseLock();
		        }
		    }
		    // The map file is written only when the child has no "PanelView" attribute.
		    if (m_Child.getAttribute("PanelView") == null) {
		    	try {
		    		MapFileLoader.writeMapFile(m_MapFile, m_Child);
		    	} catch(IOException ex) {
		    		Elixir.error(Bundle.ARCH.getString("Error.SAVING_CHANGES"), ex);
		    	}		    		
		    }
		} else {
	    	try {
				// Any IOException while creating, writing, selecting or opening the new file is
				// reported as a create failure.
				FileObject child = m_Parent.createData(name);
				MapFileLoader.writeMapFile(m_MapFile, child);
				RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
				re.select(child);
				IViewModel vm = Elixir.get(IViewModel.class);
				vm.openFile(child);
			} catch (IOException ex) {
				Elixir.error(I18N.MAP.getString("MapWizard.CANT_CREATE"), ex);
			}
		}
	}
	
	private MainPage m_MainPage;
	private DataPage m_DataPage;
	private ConfigPage m_ConfigPage;
	private LayerPage m_LayerPage;
	
	final FileObject m_Parent;
	final FileObject m_Child;
	final MapFile m_MapFile;
	IShapes m_Shapes;
}
