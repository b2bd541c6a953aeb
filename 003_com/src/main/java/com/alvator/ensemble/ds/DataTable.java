/*
 * A Swing panel that shows one data source's records in a table with a row header, under a toolbar
 * for picking a data store, loading, generating, saving, printing and copying. Viewing a canvas
 * element first collects its parameters in a wizard, then a background worker pushes the records
 * into the table model with the elx.max-rows parameter set to 500. Saving also collects
 * parameters, then picks a writer from the chosen file filter's description and writes on its own
 * thread. The selected store and the model's row count decide which toolbar actions are enabled,
 * so checkEnabled runs after each change to either.
 */
package com.alvator.ensemble.ds;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IUINavigator;
import com.alvator.arch.UINavigatorPath;
import com.alvator.arch.UINavigatorUtil;
import com.alvator.arch.worker.AbortableSwingWorker;
import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceDSL;
import com.alvator.data2.IDataSource;
import com.alvator.data2.NullDataListener;
import com.alvator.data2.Parameter;
import com.alvator.data2.ParameterUtil;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.data2.datasource.composite.CompositeScope;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.data2.datasource.composite.Result;
import com.alvator.data2.output.CSVDataStore;
import com.alvator.data2.output.ExcelDataStore2;
import com.alvator.data2.output.XMLDataStore;
import com.alvator.ensemble.EnsembleAction;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.DataStoreGO;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.canvas.ResultGO;
import com.alvator.ensemble.ui.ThrobbingPushContext;
import com.alvator.ensemble.util.TablePrinter;
import com.alvator.ensemble.wizard.ParameterUI;
import com.alvator.i18n.Bundle;
import com.alvator.i18n.I18NUtil;
import com.alvator.js.JavaScriptEngine;
import com.alvator.repository.ERRepository;
import com.alvator.ui.ClipboardUtil;
import com.alvator.ui.CurrentTab;
import com.alvator.ui.FileSaveDialog;
import com.alvator.ui.LCellRenderer;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.SwingWorker;
import com.alvator.ui.TableUtil;
import com.alvator.util.FileUtil;
import com.alvator.v2.repository.Repository;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Implements CurrentTab to refresh the store list when shown, the selection and item listeners to
 * keep toolbar actions enabled correctly, and IUINavigator so a navigation path can trigger a
 * toolbar action by name.
 */
public class DataTable extends JPanel implements CurrentTab, 
	ListSelectionListener, ItemListener, IUINavigator {

    /**
     * Field initializers have already created the actions and the count-all check box, so
     * buildToolbar can place them; the combo box must exist before buildToolbar, and the model
     * before checkEnabled reads its row count.
     */
    public DataTable(DSPanel dsPanel, IDataSource ds) {
	m_DSPanel = dsPanel;
	m_DataSource = ds;

	setLayout(new BorderLayout());

	// Filling the combo model selects its first element, so Load starts enabled; registering this
	// as item listener re-runs checkEnabled on every selection change.
	m_DataStores = new JComboBox(getDataStores(m_DataSource));
	m_DataStores.setName("DataStore");
	m_DataStores.setRenderer(new LCellRenderer());
	m_DataStores.addItemListener(this);

	// Add JToolBar at top
	buildToolbar();
	m_TableModel = new DataTableModel();
	m_TableModel.setShowColumnTypes(true);		
	m_Table = SwingFactory.newTable();
	m_Table.setModel(m_TableModel);
	// With auto-resize off each column keeps the width set in updateDecorations, and the scroll
	// pane scrolls sideways instead of squeezing columns.
	m_Table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	m_Table.getSelectionModel().addListSelectionListener(this);
	m_Table.addMouseListener(new DataTableMouseListener(this));
	JScrollPane scroll = new JScrollPane(m_Table);
	// The row header is given the same table and model, so it follows the table's rows.
	m_RowHeader = new RowHeader(m_Table, m_TableModel);
	scroll.setRowHeaderView(m_RowHeader);
	add(scroll, BorderLayout.CENTER);
	// The model is still empty here, so Save As and Print start disabled.
	checkEnabled();
    }

    private void buildToolbar() {
	m_ToolBar = SwingFactory.newToolBar();
	m_ToolBar.add(m_DataStores);
	m_ToolBar.add(m_Load);
	m_ToolBar.add(m_Generate);
	m_ToolBar.add(m_SaveAs);
	m_ToolBar.add(m_Print);
	m_ToolBar.add(m_Copy);

	m_Label = new JLabel();
	m_Label.setFont(UIManager.getFont("Tree.font"));
	m_ToolBar.add(m_Label);

	// A non-opaque check box shows the toolbar's background behind it.
	m_CountAllRecords.setOpaque(false);
	m_ToolBar.add(m_CountAllRecords);
	// The glue added last takes the spare width, keeping the other items packed at the left.
	m_ToolBar.add(Box.createHorizontalGlue());

	add(m_ToolBar, BorderLayout.NORTH);
    }

    public JTable getSwingTable() {
	return m_Table;
    }

    //======================================================================
    // IUINavigator

    public void showUINavigator(UINavigatorPath path) {		
	// Only the first path element is read; a name starting with a square bracket is handed to the
	// toolbar as an action name, and any other name is ignored.
	if (path.hasNext()) {
	    String name = path.next();
	    if (name.startsWith("[")) {
		UINavigatorUtil.processAction(m_ToolBar, name);
	    }
	}
    }

    //======================================================================
    // CurrentTab

    public void setCurrent(boolean b) {
	// Nothing happens when the tab stops being current; when it becomes current the old choice is
	// reselected, because a freshly built model starts with its first element selected.
	if (b) {
	    // Make sure that we have up to date DataStores list
	    DataStore choice = (DataStore)m_DataStores.getSelectedItem();
	    m_DataStores.setModel(getDataStores(m_DataSource));
	    m_DataStores.setSelectedItem(choice);
	}
    }

    //======================================================================
    // ListSelectionListener

    public void valueChanged(ListSelectionEvent ev) {
	// Copy depends only on the table selection, which is why checkEnabled leaves it alone.
	m_Copy.setEnabled(m_Table.getSelectedRowCount() > 0);
    }

    //======================================================================
    // ItemListener

    public void itemStateChanged(ItemEvent e) {
	checkEnabled();
    }

    private void checkEnabled() {
	// Worked cases: the result entry with 0 rows gives Load on and Generate, Save As and Print
	// off; a non-result store with 12 rows gives all four on; no selection leaves only Print, when
	// rows exist.
	DataStore choice = (DataStore)m_DataStores.getSelectedItem();
	m_Load.setEnabled(choice != null);
	m_Generate.setEnabled(choice != null && !choice.isResult());
	int rows = m_TableModel.getRowCount();
	m_SaveAs.setEnabled(choice != null && rows > 0);
	m_Print.setEnabled(rows > 0);
    }

    //======================================================================
    // Public Methods

    public void load(PushContext cxt) {
	// Delegates to LoadAction.load, which loads into a new Result wrapping the source, not into
	// the selected store.
	m_Load.load(cxt);
    }

    public void generate(DataStoreGO go) throws DataException {
	// The cast requires the panel's source to be a CompositeDataSource; any other source throws
	// ClassCastException.
	new GenerateDataWorker((CompositeDataSource)m_DataSource, go);
    }
	
    /**
     * Clears the store selection first, so Load, Generate and Save As are off until a caller sets
     * a store; a cancelled parameter wizard loads nothing, and otherwise the collected values go
     * to a GenerateWorker that fills the table.
     */
    public void view(InOutGO go, IDataSource ds, ParameterUtil.DSLookup dsl) {
	setCurrentDataStore(null);

	Map<String, String> values = new HashMap<String, String>();
	if (getParams(go, values, dsl)) {
	    SwingWorker worker = new GenerateWorker(ds, values);
	    worker.start();
	}
    }

    /**
     * Unlike view, the push runs on the calling thread into a NullDataListener, so no records
     * reach the table; the count-all flag is still copied into the model, and the composite's
     * script is initialised with the context first.
     */
    public void run(InOutGO go, IDataSource ds) {
	setCurrentDataStore(null);

	Map<String, String> values = new HashMap<String, String>();
	if (getParams(go, values, new DataSourceDSL(m_DataSource))) {
	    boolean countAll = m_CountAllRecords.isSelected();
	    m_TableModel.setCountAll(countAll);
	    try {
		ThrobbingPushContext cxt = ThrobbingPushContext.getPushContext(values);
		((CompositeDataSource)m_DataSource).initScript(cxt);
		ds.pushTo(cxt, new NullDataListener());
	    } catch (DataException ex) {
		Elixir.error(Bundle.ARCH.getString("Error"), ex);
	    }
	}
    }

    /**
     * view clears the selection, so the store is selected only after view returns, while its
     * worker may still be loading.
     */
    public void viewDataStore(DataStoreGO go) {
	CompositeDataSource csrc = (CompositeDataSource)m_DataSource;
	DataStore store = csrc.getDataStore(go);
	if (store != null) {
	    view(go, store.getDataSource(), new DataSourceDSL(m_DataSource));
	    this.setCurrentDataStore(store);
	} else {
	    // A store not found for the element is reported with the element's text.
	    Elixir.error(
		I18NUtil.getString(I18N.ENSEMBLE,"DataTable.CANT_LOCATE_DATASTORE", go.getText()));
	}
    }
	
    /**
     * Pushes the whole composite source, then selects the composite's result entry.
     */
    public void viewResult(ResultGO go) {
	CompositeDataSource csrc = (CompositeDataSource)m_DataSource;
	view(go, m_DataSource, new DataSourceDSL(m_DataSource));
	this.setCurrentDataStore(csrc.getResult());
    }

    /**
     * A null store clears the selection, which checkEnabled turns into Load, Generate and Save As
     * being disabled.
     */
    public void setCurrentDataStore(DataStore store) {
	m_DataStores.setSelectedItem(store);
	checkEnabled();
    }

    //======================================================================
    // Static Methods

    public static ComboBoxModel getDataStores(IDataSource src) {
	// A composite source is rebuilt from its diagram first so the list is current; its stores are
	// sorted by their natural order and its result is put first, so stores B and A become result,
	// A, B. Any other source gets one new Result wrapping it.
	List<DataStore> list = new ArrayList<DataStore>();
	if (src instanceof CompositeDataSource) {
	    CompositeDataSource csrc = (CompositeDataSource)src;
	    csrc.rebuildFromDiagram();
	    list.addAll(csrc.getDataStores());
	    Collections.sort(list);
	    list.add(0, csrc.getResult());
	} else {
	    DataStore store = new Result(src);
	    list.add(store);
	}

	DefaultComboBoxModel model = new DefaultComboBoxModel();
	for (DataStore ds: list) {
	    model.addElement(ds);
	}
	return model;
    }

    //======================================================================
    // Accessors

    public DataTableModel getModel() {
	return m_TableModel;
    }

    /**
     * Read by callers at load time to decide whether the total record count is wanted.
     */
    public boolean isCountAllRecords() {
	return m_CountAllRecords.isSelected();
    }

    /**
     * Call after the model's rows change: it refreshes the enabled actions, resizes the columns to
     * their contents and rewrites the row-count label.
     */
    public void updateDecorations() {		
	checkEnabled();
	TableUtil.setBestColumnWidths(m_Table, 5, 500);

	// The counts are made strings before formatting, so MessageFormat inserts them as they are,
	// without locale digit grouping such as 12,000.
	if (m_CountAllRecords.isSelected()) {
	    String msg = 
		I18N.ENSEMBLE.getString("DataTable.ShowingXOfY");

	    Object[] array = {
		String.valueOf(m_TableModel.getRowCount()),
		String.valueOf(m_TableModel.getTotalRowCount())
	    };

	    msg = MessageFormat.format(msg, array);
	    m_Label.setText(msg);
	} else {
	    String msg = 
		I18N.ENSEMBLE.getString("DataTable.ShowingX");

	    Object[] array = {
		String.valueOf(m_TableModel.getRowCount())
	    };

	    msg = MessageFormat.format(msg, array);
	    m_Label.setText(msg);		
	}

	// Revalidate and repaint the row header
	m_RowHeader.invalidate();
	// validate after invalidate lays the row header out again for the new row count before it is
	// repainted.
	m_RowHeader.validate();
	m_RowHeader.repaint();
    } 		

    /**
     * Wraps the table in a TablePrinter and hands it to print, which shows the dialog.
     */
    public static void printTable(JTable aTable) {
	TablePrinter table = new TablePrinter(aTable);
	print(table);
    }

    /**
     * Shows the standard print dialog at screen position 100,100, listing services that can print
     * a Printable with the default service preselected; a null service means the dialog was
     * cancelled, so nothing prints.
     */
    public static void print(Printable p) {
	DocFlavor f = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
	DocAttributeSet das = new HashDocAttributeSet();
	PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
	Doc doc = new SimpleDoc(p, f, das);
	PrintService printer = PrintServiceLookup.lookupDefaultPrintService();
	PrintService[] printers = PrintServiceLookup.lookupPrintServices(f, das);
	PrintService service = ServiceUI.printDialog(null,
						     100,
						     100,
						     printers,
						     printer,
						     f,
						     pras);
	if (service != null) {
	    try {
		DocPrintJob job = service.createPrintJob();
		// The attribute set edited in the dialog is passed to the job, so the user's choices such
		// as copies apply.
		job.print(doc, pras);
	    } catch (PrintException ex) {
		Elixir.error(Bundle.ARCH.getString("Error"), ex);
	    }
	}
    }

    /**
     * Uses the application's main frame as the dialog parent.
     */
    public static void saveAs(IDataSource ds) {
	ElixirFrame f = Elixir.get(ElixirFrame.class);
	saveAs(ds, f.getFrame());
    }

    /**
     * Parameters are asked for before the file dialog; cancelling either one ends with nothing
     * written.
     */
    public static void saveAs(final IDataSource ds, JFrame f) {
	final Map<String, String> values = new HashMap<String, String>();
	if (!getParams(ds.getParameters(), values, new DataSourceDSL(ds))) {
	    return;
	}

	FileSaveDialog fc = getFileSaveDialog();
	if (fc.showSaveDialog(f) == JFileChooser.APPROVE_OPTION) {
	    final File file = fc.getSelectedFile();
	    // The filter's description, not the typed file name, later decides the output format.
	    final String desc = fc.getFileFilter().getDescription();
	    // The save runs on a separate thread so the UI stays responsive. Failures there are
	    // logged, and a file that could not be written is reported to the user.
	    Thread t = new Thread() {
		public void run() {
		    DataTable.doSave(ds, values, file, desc);
		}
	    };
	    t.start();
	}
    }

    /**
     * The all-files filter is removed so one of the four format filters is always chosen, and the
     * first, XML, is preselected; filters are built from EXTENSIONS and NAMES_UI at the same
     * index.
     */
    public static FileSaveDialog getFileSaveDialog() {
	FileSaveDialog fc = new FileSaveDialog();
	fc.setDialogTitle(I18N.ENSEMBLE.getString("DataTable.SaveData"));
	fc.removeChoosableFileFilter(fc.getAcceptAllFileFilter());
	for (int i = 0; i < EXTENSIONS.length; i++) {
	    fc.addFilter(EXTENSIONS[i], NAMES_UI[i]);
	}
	fc.setFileFilter(fc.getChoosableFileFilters()[0]);
	return fc;
    }		

    /**
     * Runs on the save thread and maps the filter description back to a writer by comparing it
     * with NAMES_UI in index order; a description matching none leaves actualFile null, so nothing
     * is written and nothing is reported.
     */
    private static void doSave(IDataSource ds, 
			       Map<String, String> values, 
			       File file, 
			       String desc)
    {
	File actualFile = null;
	try {
	    if (desc.equals(NAMES_UI[0])) {
		actualFile = writeXML(ds, values, file);
	    } else if (desc.equals(NAMES_UI[1])) {
		actualFile = writeExcel(ds, values, file);
	    } else if (desc.equals(NAMES_UI[2])) {
		actualFile = writeCSV(ds, values, file);
	    } else if (desc.equals(NAMES_UI[3])) {
		actualFile = writeDataSource(ds, values, file);
	    }

	    if (actualFile != null) {
		// Only an ERRepository is told about the new file; other repositories are left as they
		// are.
		Repository r = Elixir.get(Repository.class);
		if (r instanceof ERRepository) {
		    ((ERRepository)r).refresh(actualFile);
		}
	    }
	} catch (Exception ex) {
	    m_Log.error("Error saving data: " + ex, ex);
	    // Once the file is written, a failed repository refresh is only logged.
	    if (actualFile == null)
		Elixir.error(Bundle.ARCH.getString("Error"), ex);
	}
    }

    /**
     * Output is UTF-8 text; the stream is closed in finally even when pushTo throws, and the
     * returned file is the one actually written, which may differ from the one chosen.
     */
    private static File writeXML(IDataSource ds, 
				 Map<String, String> values, 
				 File file) 
	throws DataException, UnsupportedEncodingException, 
	FileNotFoundException, IOException 
    {
	ThrobbingPushContext cxt = ThrobbingPushContext.getPushContext(values);
	File actualFile = ensureExtension(file, "xml");
	Writer fw = new OutputStreamWriter(
	    new FileOutputStream(actualFile), "UTF-8");
	try {
	    XMLDataStore xmlds = new XMLDataStore(fw);
	    xmlds.setContext(cxt);
	    ds.pushTo(cxt, new DLThrobber(cxt, xmlds));
	} finally {
	    fw.close();
	}
	return actualFile;
    }

    /**
     * The Excel store writes to a raw byte stream and is set to treat its first row as a header.
     */
    private static File writeExcel(IDataSource ds, 
				   Map<String, String> values, 
				   File file) 
	throws DataException, FileNotFoundException, IOException 
    {
	ThrobbingPushContext cxt = ThrobbingPushContext.getPushContext(values);
	File actualFile = ensureExtension(file, "xls");
	FileOutputStream fos = new FileOutputStream(actualFile);
	try {
	    ExcelDataStore2 xlsds = new ExcelDataStore2(fos);
	    xlsds.setContext(cxt);
	    xlsds.setFirstRowHeader(true);
	    ds.pushTo(cxt, new DLThrobber(cxt, xlsds));
	} finally {
	    fos.close();
	}
	return actualFile;
    }

    /**
     * FileWriter uses the platform's default encoding, while the XML and data source writers use
     * UTF-8.
     */
    private static File writeCSV(IDataSource ds, 
				 Map<String, String> values, 
				 File file) 
	throws DataException, IOException 
    {
	ThrobbingPushContext cxt = ThrobbingPushContext.getPushContext(values);
	File actualFile = ensureExtension(file, "csv");
	FileWriter fw = new FileWriter(actualFile);
	try {
	    CSVDataStore csvds = new CSVDataStore(fw);
	    csvds.setContext(cxt);
	    ds.pushTo(cxt, new DLThrobber(cxt, csvds));
	} finally {
	    fw.close();
	}
	return actualFile;
    }

    /**
     * Writes through the same XML store as writeXML; only the .ds extension differs.
     */
    private static File writeDataSource(IDataSource ds, 
					Map<String, String> values, 
					File file) 
	throws DataException, UnsupportedEncodingException, 
		FileNotFoundException, IOException 
    {
	ThrobbingPushContext cxt = ThrobbingPushContext.getPushContext(values);
	File actualFile = ensureExtension(file, "ds");
	Writer fw = new OutputStreamWriter(
	    new FileOutputStream(actualFile), "UTF-8");
	try {
	    XMLDataStore xmlds = new XMLDataStore(fw);
	    xmlds.setContext(cxt);
	    ds.pushTo(cxt, new DLThrobber(cxt, xmlds));
	} finally {
	    fw.close();
	}
	return actualFile;
    }

    /**
     * A path already ending in the extension is returned unchanged; the check is case-sensitive,
     * so data.CSV is still passed to FileUtil.setExtension for csv.
     */
    private static File ensureExtension(File f, String ext) {
	String name = f.getAbsolutePath();
	if (!name.endsWith("." + ext)) {
	    name = FileUtil.setExtension(name, ext);
	    return new File(name);
	}
	return f;
    }

    /**
     * Builds the element's parameters into an ArgumentMap, then asks for them through the list
     * overload.
     */
    public static boolean getParams(InOutGO go,
				    Map<String, String> values,
				    ParameterUtil.DSLookup dsl) 
    {
	ArgumentMap map = new ArgumentMap();
	go.buildParameters(map);
	List<Parameter> params = map.getParameters();
	return getParams(params, values, dsl);
    }

    /**
     * Returns true when there is nothing to ask or the wizard finished, with the answers added to
     * values; returns false only when the wizard was shown and not finished, in which case values
     * is left unchanged.
     */
    public static boolean getParams(List<Parameter> params,
				    Map<String, String> values,
				    ParameterUtil.DSLookup dsl) 
    {
	if (ParameterUtil.getParamCount(params) > 0) {
	    ParameterUI ui = new ParameterUI(params, dsl);
	    ElixirFrame f = Elixir.get(ElixirFrame.class);
	    f.showWizard(ui);
	    if (ui.isFinished()) {
		ui.populateProperties(values);
	    } else {
		return false;
	    }
	}
	return true;
    }

    /**
     * EXTENSIONS, NAMES and NAMES_UI are parallel by index, 0 XML, 1 Excel, 2 CSV, 3 data source,
     * and doSave follows the same order, so a new format must be added to all three arrays and to
     * doSave.
     */
    private static final String[] EXTENSIONS = {
	".xml", 
	".xls", 
	".csv", 
	".ds",
    };

    private static final String[] NAMES = { 
	"DataTable.XMLData", 
	"DataTable.ExcelData", 
	"DataTable.CommaSeparatedData", 
	"DataTable.DataSource",
    };

    /**
     * Resolved once, when the class loads, from the ENSEMBLE bundle.
     */
    private static final String[] NAMES_UI = I18NUtil.getStrings(I18N.ENSEMBLE, NAMES);

    /**
     * Supplies the file path used for loading and saving, and is told to select this panel after a
     * successful generate.
     */
    DSPanel m_DSPanel;
    /**
     * Several methods cast this to CompositeDataSource, so those paths require a composite source.
     */
    IDataSource m_DataSource;
    DataTableModel m_TableModel;
    JTable m_Table;
    JCheckBox m_CountAllRecords = 
	new JCheckBox(I18N.ENSEMBLE.getString("DataTable.CountAllRecords"));

    /**
     * Holds DataStore items; a null selection means no store is chosen.
     */
    JComboBox m_DataStores;
    private JToolBar m_ToolBar;
    private JLabel m_Label;

    private LoadAction m_Load = new LoadAction();
    private GenerateAction m_Generate = new GenerateAction();
    private AbstractAction m_SaveAs = new SaveAsAction();
    private AbstractAction m_Print = new PrintAction();
    private AbstractAction m_Copy = new CopyAction();
    private RowHeader m_RowHeader;

    /**
     * Used by doSave, whose failures happen off the UI thread.
     */
    private static final Logger m_Log = Logger.getLogger(DataTable.class);

    /**
     * Both paths hand loading to the registered IDataAccess with this panel, the panel's file path
     * and the source; the toolbar path uses the selected store and no context, while load always
     * targets a new Result and passes the caller's context.
     */
    private class LoadAction extends EnsembleAction {
	public LoadAction() {
	    super("DataSource.Data.Load");
	}

	public void actionPerformed(ActionEvent ev) {
	    IDataAccess da = Elixir.get(IDataAccess.class);
	    String ds = m_DSPanel.getFileObject().getPath();
	    DataStore store = (DataStore)m_DataStores.getSelectedItem();
	    da.loadData(DataTable.this, ds, m_DataSource, store, null);
	}

	public void load(PushContext cxt) {
	    IDataAccess da = Elixir.get(IDataAccess.class);
	    String ds = m_DSPanel.getFileObject().getPath();
	    DataStore result = new Result(m_DataSource);
	    da.loadData(DataTable.this, ds, m_DataSource, result, cxt);
	}
    }

    private class GenerateAction extends EnsembleAction {
	public GenerateAction() {
	    super("DataSource.Data.Generate");
	}

	/**
	 * Enabled only for a selected non-result store, so the selection here is never the result
	 * entry.
	 */
	public void actionPerformed(ActionEvent ev) {
	    DataStore ds = (DataStore)m_DataStores.getSelectedItem();
	    new GenerateDataWorker((CompositeDataSource)m_DataSource, ds);			
	}
    }

    /**
     * Enabled only while a store is selected, so the selection read on click is not null.
     */
    private class SaveAsAction extends EnsembleAction {
	public SaveAsAction() {
	    super("DataSource.Data.SaveAs");
	    setEnabled(false);
	}

	public void actionPerformed(ActionEvent ev) {
	    DataStore ds = (DataStore)m_DataStores.getSelectedItem();
	    // For the result entry the source is fetched from IDataAccess by the panel's file path;
	    // for any other store the table model's current source is saved.
	    if (ds.isResult()) {
		IDataAccess da = Elixir.get(IDataAccess.class);
		saveAs(da.getDataSource(m_DSPanel.getFileObject().getPath(), m_DataSource));
	    } else {
		saveAs(m_TableModel.getDataSource());
	    }
	}
    }

    private class PrintAction extends EnsembleAction {
	public PrintAction() {
	    super("DataSource.Data.Print");
	    setEnabled(false);
	}

	public void actionPerformed(ActionEvent ev) {
	    printTable(m_Table);
	}
    }

    /**
     * Wraps the selected rows in MyDataSource and serialises them as XML into a string placed on
     * the clipboard; the context is built with null values, and any failure shows a copy-failed
     * error.
     */
    private class CopyAction extends EnsembleAction {
	public CopyAction() {
	    super("DataSource.Data.Copy");
	    setEnabled(false);
	}

	public void actionPerformed(ActionEvent ev) {
	    try {
		int[] rows = m_Table.getSelectedRows();
		IDataSource ds = new MyDataSource(rows);
		ThrobbingPushContext cxt = ThrobbingPushContext.getPushContext(null);
		StringWriter out = new StringWriter();
		XMLDataStore store = new XMLDataStore(out);
		store.setContext(cxt);
		ds.pushTo(cxt, store);
		out.close();
		ClipboardUtil.setText(out.toString());
	    } catch (Exception ex) {
		Elixir.error(I18N.ENSEMBLE.getString("DataTable.COPY_FAILED"), ex);
	    }
	}
    }

    /**
     * A source over chosen row indexes of the table model, with a fixed name and type and a null
     * description.
     */
    private class MyDataSource extends AbstractDataSource {
	private int[] m_Rows;
		
	public MyDataSource(int[] rows) {
	    m_Rows = rows;
	}
		
	public String getName() {
	    return "Clipboard Data";
	}
		
	public String getDescription() {
	    return null;
	}
		
	public String getType() {
	    return "Data";
	}
		
	public DataSchema getSchema() {
	    // The records come from the table model, so its schema describes them.
	    return m_TableModel.getDataSource().getSchema();
	}
		
	/**
	 * Records are sent in index order; a listener returning false stops the loop early, but
	 * endData is still called, and an empty index array yields only the start and end calls.
	 */
	public void pushTo(PushContext cxt, DataListener dl) throws DataException {
	    dl.startData(this);
	    for (int i = 0; i < m_Rows.length; i++) {
		DataRecord rec = m_TableModel.getRecord(m_Rows[i]);
		if (!dl.processRecord(rec)) {
		    break;
		}
	    }
	    dl.endData(this);
	}
    }

    /**
     * construct does the push and returns TRUE or FALSE; finished then refreshes columns,
     * decorations and the selected tab only on TRUE, and interrupt refreshes whatever has loaded
     * so far.
     */
    private class GenerateWorker extends AbortableSwingWorker {
	private final IDataSource m_Src;
	private final Map<String, String> m_Values;

	public GenerateWorker(IDataSource ds, Map<String, String> values) {
	    super("Generate " + ds.getName() + " data");
	    m_Src = ds;
	    m_Values = values;
	}

	public Object construct() {
	    boolean countAll = m_CountAllRecords.isSelected();
	    m_TableModel.setCountAll(countAll);

	    // A CompositeScope over the panel's source stays on the script engine for the whole push
	    // and is popped in finally, so an error still leaves the scopes balanced.
	    JavaScriptEngine engine = JavaScriptEngine.getInstance();
	    engine.pushScope(new CompositeScope((CompositeDataSource)m_DataSource));
	    try {
		ThrobbingPushContext cxt = ThrobbingPushContext.getPushContext(m_Values);
		cxt.setParameter("elx.max-rows", "500");
		// When the pushed source is a store's own source, the composite's script is initialised
		// first; pushing the composite itself skips this.
		if (m_Src != m_DataSource) {
		    ((CompositeDataSource)m_DataSource).initScript(cxt);
		}
		register(cxt);
		m_TableModel.setUIName(m_Src.getName());
		m_TableModel.setPushContext(cxt);
		// The table model is the listener, so records go straight into it.
		m_Src.pushTo(cxt, m_TableModel);
		return Boolean.TRUE;
	    } catch (Throwable t) {
		Elixir.error(Bundle.ARCH.getString("Error"), t);
		return Boolean.FALSE;
	    } finally {
		engine.popScope();
	    }
	}

	public void finished() {
	    super.finished();
	    // The identity test holds because construct returns the Boolean.TRUE constant itself.
	    if (getValue() == Boolean.TRUE) {
		m_TableModel.fireTableStructureChanged();
		updateDecorations();
		m_DSPanel.setSelectedComponent(DataTable.this);
	    }
	}

	/**
	 * After an abort the rows already pushed are shown, and the label and actions are brought up
	 * to date.
	 */
	public void interrupt() {
	    super.interrupt();
	    m_TableModel.fireTableStructureChanged();
	    updateDecorations();
	}
    }
}
