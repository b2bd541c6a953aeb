/*
 * Builds the first wizard page, which collects the map file name, the shapefile configuration
 * string and the key column. Every edit of the config field, typed or set by the repository
 * chooser, calls loadShapes. loadShapes loads the shapes into the wizard's shared m_Shapes,
 * colours the field red on failure, refills the schema list and refreshes the wizard buttons.
 * isPageComplete checks the name, then the shapes, then the key, stopping at the first failure and
 * showing that one error. All controls are created in setWizard, not in the constructor, so
 * setWizard must run before the other methods.
 */
package com.alvator.map.wizard;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.RepositoryChooser;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataTable;
import com.alvator.ensemble.wizard.result.ResultSchemaPanel;
import com.alvator.i18n.Bundle;
import com.alvator.map.I18N;
import com.alvator.map.model.MapFile;
import com.alvator.map.model.MapSource;
import com.alvator.map.model.Shapefile;
import com.alvator.map.sax.MapFileLoader;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardContainer;
import com.alvator.util.CodeBlock;
import com.alvator.util.FileUtil;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.awt.Color;
import java.io.IOException;
import java.util.HashSet;

import javax.swing.JTextField;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

class MainPage extends RelativeLayoutWizardPage {

	public MainPage(String title)
	{
		super(PAGE_NAME, "Data");
		setTitle(title);
		setMessage(I18N.MAP.getString("MapWizard.MESSAGE"));
	}
	
	/**
	 * The key is the selected column name; if the map has no source yet, a Shapefile source is
	 * created to hold the config string.
	 */
	public void performFinish() {
		MapWizard mapWizard = (MapWizard)m_Wizard;
		MapFile mapFile = mapWizard.m_MapFile;
		
		mapFile.setMapKey(m_MapSchema.getSelectedName());
		
		String mapConfig = m_MapConfig.getText();
		MapSource src = mapFile.getMapSource();
		if (src == null) {
			src = new Shapefile();
			mapFile.setMapSource(src);
		}
		src.setConfig(mapConfig);
	}

	/**
	 * Appends the extension only when it is missing: "roads" becomes "roads.map", while
	 * "roads.map" is left as it is. MapWizard uses this name when it saves.
	 */
	public String getName() {
		String name = m_Name.getText();
		if (!name.endsWith(".map"))
			name = name + ".map";
		return name;
	}
	
	public boolean canFlipToNextPage()
	{
		return isPageComplete();
	}

	public boolean isPageComplete()
	{
		// Clears any old error first; each later check runs only while ok is still true, so at
		// most one error message stays set.
		setError(null);
		MapWizard mapWizard = (MapWizard)m_Wizard;
		String name = m_Name.getText();
		boolean ok = name.length() > 0;
		if (ok){
			ok = mapWizard.isValidNewName(name);
			if(!ok)
				setError(Bundle.ARCH.getString("Wizard.NAME_EXISTS"));
		} else
			setError(Bundle.ARCH.getString("Wizard.NAME_REQUIRED"));
		
		if(ok) {
			String config = m_MapConfig.getText();
			// A non-empty config with no shapes means the last load failed. An empty config with
			// no shapes passes this check.
			if (StringUtil.notEmpty(config) && mapWizard.m_Shapes == null) {
				ok = false;
				setError(I18N.MAP.getString("MapWizard.ShapefileNotFound"));
			}
		}
		
		// A key column is required only once shapes have loaded.
		if (ok && mapWizard.m_Shapes != null) {
			ok = (m_MapSchema.getSelection() >= 0);
			if (!ok)
				setError(I18N.MAP.getString("MapWizard.MapPrimaryKeyRequired"));
		}
		
		// Refreshes the shown message, since an error may have been set or cleared above.
		m_Wizard.getContainer().updateMessage();
		return ok;
	}
	
	public void setWizard(IWizard wizard)
	{
		super.setWizard(wizard);
		MapWizard mapWizard = (MapWizard)wizard;
		MapSource src = mapWizard.m_MapFile.getMapSource();
		m_Name = addLabelledField("name");
		// When editing an existing file, the name field starts with that file's name minus ".map".
		if (mapWizard.m_Child != null) {
			String name = FileUtil.getNameWithoutExtension(
					mapWizard.m_Child.getName(), ".map");
			m_Name.setText(name);
		}
		// One FieldWatcher listens to both the name text and the schema selection.
		FieldWatcher fw = new FieldWatcher(m_Wizard);
		m_Name.getDocument().addDocumentListener(fw);
		
		// The dots button runs chooseMap. The listener below runs mapChanged on every document
		// change, so each keystroke reloads the shapes.
		m_MapConfig = addLabelledFieldWithDots("map", new CodeBlock(this, "chooseMap"));
		if (src != null)
			m_MapConfig.setText(src.getConfig());
		// The listener is added after the initial setText, so that text does not trigger a load;
		// the explicit loadShapes call below handles it instead.
		m_MapConfig.getDocument().addDocumentListener(new CodeBlock(this, "mapChanged"));

		m_Component.add(SwingFactory.newLabel("schema-label"));
		m_MapSchema = new ResultSchemaPanel(true);
		m_MapSchema.setSelectedName(mapWizard.m_MapFile.getMapKey());
		m_MapSchema.addListSelectionListener(fw);
		m_Component.add(m_MapSchema);
		
		if (src != null)
			loadShapes(src.getConfig());

		I18N.MAP_MAP.injectComponents("MapWizard.", m_Component);
		positionComponents();
	}
	
	protected void loadShapes(String config)
	{
		try
		{
			MapWizard mapWizard = (MapWizard)m_Wizard;
			Shapefile s = new Shapefile();
			s.setConfig(config);
			
			try {
				mapWizard.m_Shapes = MapFileLoader.loadShapes(s);
			}
			catch(IOException ex) {
				m_Log.warn("Can't read shape data: " + ex);
				mapWizard.m_Shapes = null;
			}
			
			if (mapWizard.m_Shapes != null) {
				// A successful load resets the field to the UI's "text.color"; red marks a failed
				// load.
				m_MapConfig.setForeground(UIManager.getColor("text.color"));
				DataTable table = mapWizard.m_Shapes.getRecords();
				// The schema list is rebuilt, and the selection is taken again from the MapFile's
				// stored key, not from what was selected in the list before.
				m_MapSchema.setSchema(table.getSchema(), new HashSet<>());
				m_MapSchema.setSelectedName(mapWizard.m_MapFile.getMapKey());
			} else {
				m_MapConfig.setForeground(Color.RED);
				m_MapSchema.setSchema(null, new HashSet<>());
			}
		}
		finally {
			// The finally block refreshes the buttons even if loading threw; when the wizard has
			// no container, the refresh is skipped.
			IWizardContainer container = m_Wizard.getContainer();
			if (container != null)
				container.updateButtons();
		}
	}

	private void positionComponents()
	{
		// Name sits at the top, right of the widest of the two labels; map sits below it; the
		// schema list fills the rest down to the bottom edge.
		stickTop("name");
		putRight("name", "name-label,map-label", 10);
		alignBelow("map", "name");
		
		stickLeft("schema-label");
		putBelow("schema-label", "map", 5);
		putBelow("schema", "schema-label", 5);
		stickLeft("schema");
		stickRight("schema");
		stickBottom("schema");
	}
	
	public void mapChanged()
	{
		loadShapes(m_MapConfig.getText());
	}
	
	public void chooseMap()
	{
		ElixirFrame f = Elixir.get(ElixirFrame.class);
		
		Repository r = Elixir.get(Repository.class);
		RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
		FileType type = re.getFileType("application/x-esri-shapefile");
		String title = I18N.MAP.getString("MapWizard.ChooseShapefile");
		RepositoryChooser fc = new RepositoryChooser(f.getFrame(), title, type);
		
		String config = m_MapConfig.getText();
		if (StringUtil.notEmpty(config)) {
			// Removes the 11-character "repository:" prefix, so "repository:/maps/a.shp" becomes
			// "/maps/a.shp", and preselects that file when it exists.
			if (config.startsWith("repository:"))
				config = config.substring(11);
			FileObject oldFO = r.getFile(config);
			if (oldFO != null)
				fc.setSelection(oldFO);
		}
		
		fc.setLocationRelativeTo(m_Component);
		f.showModal(fc);
		if (fc.isOk()) {
			FileObject fo = fc.getSelection();
			// Setting the text fires the document listener, so the chosen file is loaded at once
			// through mapChanged.
			m_MapConfig.setText("repository:" + fo.getPath());
		}
	}
	
	public MapWizard getWizard() {
		return (MapWizard)m_Wizard;
	}
	
	private JTextField m_Name;
	private JTextField m_MapConfig;
	private ResultSchemaPanel m_MapSchema;
	
	private static final Logger m_Log = Logger.getLogger(MainPage.class);
	public static final String PAGE_NAME = "Map";
}
