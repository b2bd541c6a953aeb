/*
 * Starts the desktop designer by filling the static Elixir registry in a fixed order. Logging and
 * the application's identity come first, then the data services and handlers, then a repository
 * over a local folder. The explorer, the main frame and the view model follow, and last the global
 * tabs, the view bar and the designer layout. Later steps look up earlier entries through get, so
 * the order matters. setArgs, given the command line, points the repository at another folder and
 * refreshes the explorer.
 */
package com.alvator.arch;

import com.alvator.arch.ext.LocalExt;
import com.alvator.arch.html.HTMLFileType;
import com.alvator.arch.laf.LAFGlobalProperties;
import com.alvator.arch.licence.ILicenceHolder;
import com.alvator.arch.licence.LicenceHolder;
import com.alvator.arch.licence.LicenceTab;
import com.alvator.arch.licence.Product;
import com.alvator.arch.mime.DefaultMIMEManager;
import com.alvator.arch.mime.IMIMEManager;
import com.alvator.arch.mime.MIMEEditor;
import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.IRepositoryActions;
import com.alvator.arch.repository.IRepositoryPopupActions;
import com.alvator.arch.repository.PopupActions;
import com.alvator.arch.repository.RepositoryActions;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.arch.safe.SafeFileType;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.datasource.cache2.CacheManager;
import com.alvator.data2.datasource.cache2.ICacheManager;
import com.alvator.data2.datasource.jdbc.IJDBCDrivers;
import com.alvator.data2.datasource.jdbc.JDBCDrivers;
import com.alvator.data2.function.IFunctionFactory;
import com.alvator.data2.google.data.spreadsheet.IGoogleSpreadsheetAccess;
import com.alvator.data2.google.data.spreadsheet.SpreadsheetManager;
import com.alvator.data2.function.LocalFunctionFactory;
import com.alvator.data2.pool.C3POPoolFactory;
import com.alvator.data2.pool.IPoolFactory;
import com.alvator.ensemble.CSVFileType;
import com.alvator.ensemble.Configuration;
import com.alvator.ensemble.ConnectionPoolFileType;
import com.alvator.ensemble.DBFFileType;
import com.alvator.ensemble.DataSourceFileType;
import com.alvator.ensemble.EnsembleDSM;
import com.alvator.ensemble.ExcelFileType;
import com.alvator.ensemble.XLSXFileType;
import com.alvator.ensemble.ds.DataAccess;
import com.alvator.ensemble.ds.IDataAccess;
import com.alvator.i18n.IUIFactory;
import com.alvator.i18n.UIFactory;
import com.alvator.map.MapFileType;
import com.alvator.help.HTMLHelpManager;
import com.alvator.map.shapefile.SHPFileType;
import com.alvator.property.IMasterPropertyList;
import com.alvator.repository.BasicRepository;
import com.alvator.repository.local.LocalFileSystem;
import com.alvator.util.Logging;
import com.alvator.v2.repository.Repository;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * The desktop designer: registers its services, then builds and shows the main window. The
 * repository is the folder given as first argument, else the home folder's repository/.
 * Start it through ArchLauncher with elixir.home set to the home folder: see main.
 */
public class DesignerApplication extends Elixir implements IApplication {
	public DesignerApplication() {
		Logging.initLogger();
		registerInstance(IApplication.class, this);
		registerInstance(Product.class, new Product("designer-licence.txt", getTitle(), 1));
		register(ILicenceHolder.class, LicenceHolder.class);
		registerInstance(IUser.class, new DefaultUser(this));
		register(IRepositoryActions.class, RepositoryActions.class);
		register(IRepositoryPopupActions.class, PopupActions.class);
		register(IHelpManager.class, HTMLHelpManager.class);
		registerDataServices();
		registerInstance(GUIMarker.class, new GUIMarker());

		com.alvator.arch.repository.Handler.init();
		com.alvator.arch.data.Handler.init();
		com.alvator.arch.resource.Handler.init();
		com.alvator.data2.SAVImporter.init();

		// The repository is registered before setRepositoryFolder because that method fetches it
		// back through get and casts it to BasicRepository. It starts on home/repository, which
		// setArgs may replace.
		BasicRepository repository = new BasicRepository();
		registerInstance(Repository.class, repository);
		setRepositoryFolder(new File(getHomeDir(), "repository"));

		// setArgs later reaches this explorer through get to refresh it, so it must be registered
		// under RepositoryExplorer.
		registerInstance(RepositoryExplorer.class, newExplorer());

		DesignerFrame frame = new DesignerFrame(this);
		// The one frame serves as both ElixirFrame and IErrorHandler, so from here on
		// Elixir.error, warn and userError go to the frame instead of the log.
		registerInstance(ElixirFrame.class, frame);
		registerInstance(IErrorHandler.class, frame);
		// The model is registered before ViewBar and Designer are built, since both take it as a
		// constructor argument.
		MultiViewModel model = new MultiViewModel(frame);
		registerInstance(IViewModel.class, model);
		registerInstance(IConsoleManager.class, new DefaultConsoleManager());
		// MIMEEditor here needs the IMIMEManager registered by registerDataServices, so that call
		// must come first; the tabs are in place before the view bar is created.
		registerGlobalTabs();
		ViewBar viewBar = new ViewBar(frame, model);
		registerInstance(ViewBar.class, viewBar);
		registerInstance(IDesigner.class, new Designer(model, viewBar, get(IMasterPropertyList.class)));
	}

	/**
	 * ArchLauncher hands the command line here: the first argument is the repository folder.
	 */
	public void setArgs(String[] args) {
		// args must hold at least one element. The explorer is refreshed after the switch so that
		// it shows the new folder.
		setRepositoryFolder(new File(args[0]));
		get(RepositoryExplorer.class).refresh();
	}

	private void setRepositoryFolder(File folder) {
		BasicRepository repository = (BasicRepository) get(Repository.class);
		// mkdirs also creates missing parent folders and leaves an existing folder as it is.
		folder.mkdirs();
		// The file systems are copied into a new list before removal, so removeFileSystem never
		// changes the list being walked. The new local file system then replaces every one listed
		// before.
		for (com.alvator.v2.repository.FileSystem fs : new java.util.ArrayList<com.alvator.v2.repository.FileSystem>(repository.getFileSystems()))
			repository.removeFileSystem(fs);
		repository.addFileSystem(new LocalFileSystem(folder));
	}

	/**
	 * The data services the designer's file types, views and wizards run on.
	 */
	static void registerDataServices() {
		// Each class is registered, not created: Elixir builds it with its no-arg constructor on
		// the first get. So of these lines only Configuration.registerDataSourceDefinitions runs
		// code now.
		register(IMIMEManager.class, DefaultMIMEManager.class);
		register(IJDBCDrivers.class, JDBCDrivers.class);
		register(IDataAccess.class, DataAccess.class);
		register(DataSourceManager.class, EnsembleDSM.class);
		register(ICacheManager.class, CacheManager.class);
		register(IGoogleSpreadsheetAccess.class, SpreadsheetManager.class);
		register(IExt.class, LocalExt.class);
		register(IFunctionFactory.class, LocalFunctionFactory.class);
		register(IPoolFactory.class, C3POPoolFactory.class);
		register(IUIFactory.class, UIFactory.class);
		Configuration.registerDataSourceDefinitions();
	}

	/**
	 * The tabs of Global Properties (look and feel, licence, MIME types), registered before the
	 * view bar's GlobalPropertiesAction looks for them.
	 */
	static void registerGlobalTabs() {
		// These are instances, created at once. The get for MIMEEditor therefore creates the
		// DefaultMIMEManager at this point.
		registerInstance(LAFGlobalProperties.class, new LAFGlobalProperties());
		registerInstance(LicenceTab.class, new LicenceTab());
		registerInstance(MIMEEditor.class, new MIMEEditor(get(IMIMEManager.class)));
	}

	/**
	 * The repository explorer with the designer's file types.
	 */
	static RepositoryExplorer newExplorer() {
		RepositoryExplorer re = new RepositoryExplorer();
		for (FileType type : new FileType[] { new HTMLFileType(), new SHPFileType(), new SafeFileType(),
				new MapFileType(), new DataSourceFileType(), new ConnectionPoolFileType(), new CSVFileType(),
				new ExcelFileType(), new XLSXFileType(), new DBFFileType() })
			re.addFileType(type);
		return re;
	}

	public String getId() { return "designer"; }

	public String getTitle() { return "Designer"; }

	public String getBuild() { return ""; }

	public String getCopyright() { return ""; }

	public Image getFrameIcon() { return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB); }

	public Image getSplashImage() { return new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB); }

	/**
	 * Opens the designer: java -Delixir.home=home -cp ... com.alvator.arch.DesignerApplication [repository folder]
	 */
	public static void main(String[] args) {
		// Start-up is handed to ArchLauncher with the title, the name of this class and the
		// unchanged arguments.
		ArchLauncher.main("Designer", DesignerApplication.class.getName(), args);
	}
}
