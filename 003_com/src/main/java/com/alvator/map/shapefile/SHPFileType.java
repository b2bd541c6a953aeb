package com.alvator.map.shapefile;

import com.alvator.arch.Elixir;
import com.alvator.arch.IPanelView;
import com.alvator.arch.IViewModel;
import com.alvator.arch.mime.IMIMEManager;
import com.alvator.arch.mime.MIMEEntry;
import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.IRepositoryActions;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.xbase.XBaseDataSource;
import com.alvator.ensemble.images.Icons;
import com.alvator.i18n.Bundle;
import com.alvator.icons.FileIcons;
import com.alvator.map.MapAction;
import com.alvator.map.MapOptions;
import com.alvator.map.model.MapFile;
import com.alvator.map.model.Shapefile;
import com.alvator.map.sax.MapFileLoader;
import com.alvator.util.FileUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.Icon;

import org.apache.log4j.Logger;

/**
 * Repository file type for .shp files. There is no view, add action or properties sheet. The file
 * opens externally when a MIME entry exists, and a map can be defined from it.
 */
public class SHPFileType extends FileType {

    /** The mime type of this file type */
    public static final String MIME_TYPE = "application/x-esri-shapefile";
    
    /** The file extension of .shp files (excluding the dot). */
    public static final String EXT = "shp";

	public SHPFileType() {
		super("SHP", EXT, Icons.DATASOURCE, RepositoryExplorer.FILE_FLAVOR);
	}

	public String getMimeType() {
		return MIME_TYPE;
	}

    /**
     * Shapefiles cannot be created through the user interface.
     * 
     * @return <code>null</code>.
     */
    public Action getAddAction(FileObject parent) {
    	return null;
    }
    /**
     * Shapefiles have no property sheet.
     * 
     * @return <code>null</code>.
     */
    public Action getPropertiesAction(FileObject fo) {
    	return null;
    }
    /**
     * Returns the action that opens the file externally, if a MIME entry
     * exists for the extension.
     * 
     * @param fo
     *            The FileObject to choose a default for.
     * @return The default action, or <code>null</code>.
     */
    public Action getDefaultAction(FileObject fo) {
    	// open the backing file instead
        IMIMEManager mgr = Elixir.get(IMIMEManager.class);
        // The lookup uses the extension alone, so the result is the same for every .shp file.
        MIMEEntry entry = mgr.getEntryForFilename(EXT);
        if (entry != null) {
            IRepositoryActions actions = Elixir.get(IRepositoryActions.class);
            return actions.getOpenExternalAction(fo, entry);
        }
        return null;
    }

    /**
     * Returns the popup actions for a particular object.
     * 
     * @param fo
     *            The FileObject to choose actions for.
     * @return The actions.
     */
    public Action[] getPopupActions(FileObject fo) {
    	Action[] ret;
        IMIMEManager mgr = Elixir.get(IMIMEManager.class);
        MIMEEntry entry = mgr.getEntryForFilename(EXT);
        if (entry != null) {
        	IRepositoryActions actions = Elixir.get(IRepositoryActions.class);
        	// Defining a map is offered only when maps are editable.
        	if (MapOptions.isEditable()) {
        		ret = new Action[]{
        				actions.getOpenExternalAction(fo, entry),
        				new DefineMap(fo)
        		};
        	} else {
        		ret = new Action[]{
        				actions.getOpenExternalAction(fo, entry)
        		};
        	}
        	// Every action returned here is enabled only when licensed. This replaces the state
        	// DefineMap set from its .dbf check.
        	boolean licensed = MapOptions.isLicensed();
        	for (int i = 0; i < ret.length; i++) {
        		ret[i].setEnabled(licensed);
        	}
        	return ret;
        }
        // allow actions even if the file can't open externally
		ret = new Action[]{
				new DefineMap(fo)
		};
    	return ret;           
    }

    /**
     * Creates a view for this file type.
     * 
     * @param fo
     *            The file object.
     * 
     * @return <code>null</code>, there is no view.
     */
    public IPanelView createView(FileObject fo) {
    	return null;
    }

    /**
     * Returns the icon for this file type, such that we can render it outside
     * of the repository.
     * 
     * @return Returns the icon for this file type.
     */
    public Icon getRenderableIcon() {
    	return FileIcons.SHP_FILE;
    }

	// -- ACTIONS -------------------------------------------------------------

    protected static class DefineMap extends MapAction {
    	
    	private FileObject m_FileObject;
    	
    	public DefineMap(FileObject fo) {
    		super("Repository.DefineSHPMap");
    		m_FileObject = fo;
        	
        	// Enabled only when a .dbf with the same base name exists, e.g. /maps/world.shp needs
        	// /maps/world.dbf.
        	String dbfPath = FileUtil.setExtension(m_FileObject.getPath(), "dbf");
        	Repository r = Elixir.get(Repository.class);
        	setEnabled(r.getFile(dbfPath) != null);
    	}
    	
    	public void actionPerformed(ActionEvent ev) {
    		m_Log.info("define map " + m_FileObject.getPath());
    		
    		MapFile map = new MapFile();
    		Shapefile src = new Shapefile();
    		
    		// The shapefile is referenced by a repository: URL of its path.
    		src.setSHP("repository:" + m_FileObject.getPath());
    		
    		map.setMapSource(src);
    		
    		try {
    			XBaseDataSource dbf = new XBaseDataSource();
    			dbf.setURL(src.getDBF());
    			dbf.inferSchema();
    			DataSchema schema = dbf.getSchema();
    			
    			// The first DBF column becomes the map key. When the schema is null or has no
    			// columns, the key stays unset.
    			if (schema != null && schema.getColumnCount() > 0) {
    				map.setMapKey(schema.getColumnName(0));
    			}
    			
    			FileObject parent = m_FileObject.getParent();
    			String name = FileUtil.getNameWithoutExtension(m_FileObject.getName());
    			FileObject child = getNewChild(parent, name);
    			name = FileUtil.getNameWithoutExtension(child.getName());

    			MapFileLoader.writeMapFile(map, child);
    			
    			// now open the file
    			IViewModel vm = Elixir.get(IViewModel.class);
    			vm.openFile(child);
    			
    		} catch (IOException ex) {
    			// Any IOException is reported to the user rather than thrown.
    			Elixir.error(Bundle.ARCH.getString("Error.SAVING_CHANGES"), ex);
    		}
    	}
    	
    	/**
    	 * Returns a new file with the first free name: world.map, then world2.map, world3.map and
    	 * so on. The loop ends only on a free name or when createData throws.
    	 */
    	private static FileObject getNewChild(FileObject parent, String name) throws IOException {
    		int idx = 2;
    		String test = name + ".map"; // try the plain name first, then numbered ones
    		while (true) {
    			FileObject child = parent.getChild(test);
    			if (child == null) {
    				return parent.createData(test);
    			}
    			test = name + idx + ".map";
    			idx++;
    		}
    	}
    	
    }
    
	// -- LOGGING -------------------------------------------------------------

	protected final static Logger m_Log = Logger.getLogger(SHPFileType.class);

}
