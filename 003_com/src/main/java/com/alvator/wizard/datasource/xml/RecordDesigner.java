/*
 * Provides a Swing panel for designing record fields over an XML, HTML or EDIFACT document. The
 * loaded document is shown as an element tree on the left, with a search bar and a detail pane.
 * The right side holds a three-row field table: name, relative XPath and merge. Dragging a tree
 * node onto a table column fills that column's name and XPath. The root-XPath field rebuilds
 * preview rows through RecordBuilder2, and getXMLDataSchema reads the table back into a new
 * schema. The shared state is m_Document, m_TableModel and m_RootXPath, which the UI builders
 * create before any schema or document is loaded.
 */
package com.alvator.wizard.datasource.xml;

import com.alvator.arch.Elixir;
import com.alvator.arch.IUser;
import com.alvator.data2.DataTable;
import com.alvator.data2.DataType;
import com.alvator.data2.datasource.xml.Merge;
import com.alvator.data2.datasource.xml.XMLDataSchema;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.Bundle;
import com.alvator.icons.StandardIcons;
import org.jaxen.JaxenException;
import org.jaxen.NamespaceContext;
import org.jaxen.dom.DOMXPath;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.SwingUtil;
import com.alvator.ui.table.ElxTable;
import com.alvator.util.CodeBlock;
import com.alvator.util.StringUtil;
import com.alvator.util.URLLoader;
import com.alvator.util.URLUtil;
import com.alvator.util.VariableSubstitution;
import com.alvator.wizard.datasource.xml.tree.DomCellRenderer;
import com.alvator.wizard.datasource.xml.tree.DomTreeModel;
import com.alvator.wizard.datasource.xml.tree.XMLDocumentLoader;
import com.alvator.xml.DefaultNamespaceStripper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.ccil.cowan.tagsoup.Parser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RecordDesigner extends JPanel {
	public static final String HSPLIT = "XPathBuilder_HSplit";
	public static final String VSPLIT = "XPathBuilder_VSplit";
	/**
	 * Static, so the last query typed in any designer is remembered by every later instance:
	 * search() stores it and the constructor copies it back into the search field.
	 */
	public static String FIND_QUERY = null;

	/**
	 * Parsed DOM behind the tree. It is null after a failed load, and checkEnabled and
	 * setRootXPath both key off that null.
	 */
	Document m_Document;

	/**
	 * center() must run before setXMLSchema, because it builds the tree, the table model and the
	 * toolbars that setXMLSchema fills.
	 */
	public RecordDesigner(XMLDataSchema schema, InputSource is, String readMode) {
		setLayout(new BorderLayout());
		add(center(), BorderLayout.CENTER);

		setXMLSchema(schema, is, readMode);
		// This only restores the text; the search itself is not run until the user asks for it.
		if (FIND_QUERY != null) {
			m_SearchField.setText(FIND_QUERY);
		}
	}

	/**
	 * A load failure is reported and swallowed here, so the table is still filled from the schema
	 * even when no document is available for preview. Row 0 holds names, row 1 XPaths and row 2
	 * merges, one column per schema column.
	 */
	protected void setXMLSchema(XMLDataSchema schema, InputSource is, String readMode) {
		m_XMLDataSchema = schema;
		try {
			loadInputSource(is, readMode);
		} catch (Exception ex) {
			Elixir.error(ex.toString());
		}

		String rootxpath = m_XMLDataSchema.getRootXPath();

		if (StringUtil.notEmpty(rootxpath)) {
			m_RootXPath.setText(rootxpath);
		} else {
			// An empty root XPath falls back to "/", the document root, so refreshTable below
			// always has something to evaluate.
			m_RootXPath.setText("/");
		}

		int count = m_XMLDataSchema.getColumnCount();
		for (int i = 0; i < count; i++) {
			XMLDataSchema.Column col = m_XMLDataSchema.getColumn(i);
			m_TableModel.setStandardValueAt(col.name, 0, i);
			m_TableModel.setStandardValueAt(col.xpath, 1, i);
			m_TableModel.setStandardValueAt(col.merge, 2, i);
		}

		// This leaves one blank trailing column for entering a new field. With 3 schema columns,
		// indices 0 to 2 are filled and "" goes into row 0 of column 3.
		m_TableModel.setStandardValueAt("", 0, count);
		refreshTable();
	}

	/**
	 * Commits any cell still being edited, so a value typed but not yet confirmed is in the model
	 * before getXMLDataSchema reads it.
	 */
	public void disposeEditor() {
		TableCellEditor editor = m_Table.getCellEditor();
		if (editor != null) {
			editor.stopCellEditing();
			m_Table.removeEditor();
		}
	}

	/**
	 * The trailing blank entry column is excluded by the -1, so a model with 4 columns yields 3
	 * schema columns. Column types are carried over by name from the previous schema: renaming
	 * "price" to "cost" drops the old type, and the column becomes STRING. The new schema then
	 * replaces the old one, so later calls look up types in it.
	 */
	public XMLDataSchema getXMLDataSchema() {
		int sz = m_TableModel.getColumnCount() - 1;
		XMLDataSchema newSchema = new XMLDataSchema(sz);

		newSchema.setRootXPath(m_RootXPath.getText());
		for (int i = 0; i < sz; i++) {
			XMLDataSchema.Column col = newSchema.getColumn(i);
			col.name = m_TableModel.getValueAt(0, i).toString().trim();

			int oldCol = m_XMLDataSchema.getColumn(col.name);
			if (oldCol >= 0) {
				col.type = m_XMLDataSchema.getColumn(oldCol).type;
			} else {
				col.type = DataType.STRING;
			}

			col.xpath = m_TableModel.getValueAt(1, i).toString().trim();
			col.merge = (Merge) m_TableModel.getValueAt(2, i);
		}

		m_XMLDataSchema = newSchema;
		return m_XMLDataSchema;
	}

	public String getI18NString(String s) {
		// Keys are namespaced, so "LOAD_ERROR" is looked up as "RecordDesigner.LOAD_ERROR".
		return I18N.ENSEMBLE.getString("RecordDesigner." + s);
	}

	public static InputSource load(String locate) throws MalformedURLException, UnsupportedEncodingException, FileNotFoundException, IOException {
		InputSource is;
		// URLs are opened through URLLoader; anything else is treated as a local file path.
		if (URLUtil.isURL(locate)) {
			is = new InputSource(URLLoader.getInputStream(locate));
		} else {
			is = new InputSource(new FileInputStream(locate));
		}
		// The system id lets the parser resolve relative references in the document against where
		// it was loaded from.
		is.setSystemId(locate);
		return is;
	}

	/**
	 * Chooses the parser by read mode: "HTML" goes through TagSoup, "EDIFACT" through the EDIFACT
	 * parser, and any other value, including null, goes through XMLDocumentLoader. On failure the
	 * error is reported, m_Document is cleared and the exception is rethrown to the caller.
	 * checkEnabled runs in either case, so the root-XPath field is disabled after a failed load.
	 */
	protected void loadInputSource(InputSource is, String readMode) throws Exception {
		try {
			if ("HTML".equals(readMode)) {
				Parser parser = new Parser();
				org.jdom2.input.sax.SAXHandler sh = new org.jdom2.input.sax.SAXHandler();
				// SAX events pass through DefaultNamespaceStripper before reaching the JDOM
				// handler. The JDOM result is then converted to W3C DOM, so the tree and the XPath
				// code work on one model.
				parser.setContentHandler(new DefaultNamespaceStripper(sh));
				parser.parse(is);
				org.jdom2.output.DOMOutputter out = new org.jdom2.output.DOMOutputter();
				m_Document = out.output(sh.getDocument());

			} else if ("EDIFACT".equals(readMode)) {
				InputStream stream = is.getByteStream();
				// The byte stream is preferred; the character stream is used only when no byte
				// stream was supplied.
				if (stream != null) {
					com.alvator.edifact.Parser parser = new com.alvator.edifact.Parser(stream);
					org.jdom2.output.DOMOutputter out = new org.jdom2.output.DOMOutputter();
					m_Document = out.output(parser.getDocument());
				} else {
					Reader reader = is.getCharacterStream();
					com.alvator.edifact.Parser parser = new com.alvator.edifact.Parser(reader);
					org.jdom2.output.DOMOutputter out = new org.jdom2.output.DOMOutputter();
					m_Document = out.output(parser.getDocument());
				}
			} else {
				m_Document = XMLDocumentLoader.load(is);
			}

			// The tree lists element children only. Text is shown in the detail pane by TSL, and
			// attributes are not tree nodes at all.
			m_Tree.setModel(new DomTreeModel(m_Document.getDocumentElement()) {
				/**
				 * Get the Children of the reference Node Item, ignoring all
				 * nodes except Elements.
				 * 
				 * @param parent
				 * @return Node[]
				 */
				protected Node[] getChildNodes(Object parent) {
					NodeList list = ((Node) parent).getChildNodes();
					List<Node> elements = new ArrayList<Node>();

					int len = list.getLength();
					for (int i = 0; i < len; i++) {
						Node n = list.item(i);
						if (n.getNodeType() == Node.ELEMENT_NODE) {
							elements.add(n);
						}
					}

					Node[] nodes = new Node[elements.size()];
					elements.toArray(nodes);

					return nodes;
				}
			});

			m_Tree.setExpandsSelectedPaths(true);
			// Discontiguous selection lets a search select every match at once through repeated
			// addSelectionPath calls.
			m_Tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

			// Drag source.
			if (m_DragRecognizer == null) {
				DragSource src = new DragSource();
				Dragger dragger = new Dragger(src);
				m_DragRecognizer = src.createDefaultDragGestureRecognizer(m_Tree, DnDConstants.ACTION_COPY, dragger);
			}

		} catch (Exception ex) {
			Elixir.error(getI18NString("LOAD_ERROR"), ex);
			m_Document = null;
			throw ex;
		} finally {
			checkEnabled();
		}
	}

	public void setVariableSubstitutionCallback(VariableSubstitution.ICallback callback) {
		m_VariableSubstitution = new VariableSubstitution(callback);
	}

	protected JComponent center() {
		m_LeftRightSplit = SwingFactory.newHorizontalSplit(left(), right());
		IUser user = Elixir.get(IUser.class);
		// The divider position comes from the user's stored split under HSPLIT, or 250 if none is
		// stored; saveSplitters writes it back.
		m_LeftRightSplit.setDividerLocation(user.getSplit(HSPLIT, 250));

		return m_LeftRightSplit;
	}

	/**
	 * Builds the search toolbar and the element tree above a text pane that shows the selected
	 * node. Files dropped on the tree are loaded through DropOverTree.
	 */
	protected JComponent left() {
		m_Tree = new JTree((TreeModel) null);
		m_Tree.setCellRenderer(new DomCellRenderer());
		m_Tree.addTreeSelectionListener(new TSL());
		SwingUtil.setupDropTarget(m_Tree, new DropOverTree());

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());

		m_SearchField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent ke) {
				// Enter is handled on key release, so the search runs once per key press.
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					search();
				}
			}

		});

		JButton findButton = new JButton(StandardIcons.FIND);
		findButton.addActionListener(new CodeBlock(this, "search"));

		JButton prevButton = new JButton(StandardIcons.LEFT);
		prevButton.addActionListener(new CodeBlock(this, "previous"));

		JButton nextButton = new JButton(StandardIcons.RIGHT);
		nextButton.addActionListener(new CodeBlock(this, "next"));

		JToolBar toolbar = SwingFactory.newToolBar();
		toolbar.add(m_SearchField);
		toolbar.add(findButton);
		toolbar.add(prevButton);
		toolbar.add(nextButton);

		topPanel.add(BorderLayout.NORTH, toolbar);
		JScrollPane top = new JScrollPane(m_Tree);
		topPanel.add(BorderLayout.CENTER, top);
		top.setBorder(null);
		topPanel.setBorder(null);

		// Bottom.
		m_Node = new JTextArea();
		JScrollPane bottom = new JScrollPane(m_Node);
		bottom.setBorder(null);

		m_TopBottomSplit = SwingFactory.newVerticalSplit(topPanel, bottom);

		IUser user = Elixir.get(IUser.class);
		m_TopBottomSplit.setDividerLocation(user.getSplit(VSPLIT, 300));

		return m_TopBottomSplit;
	}

	/**
	 * An empty query returns before anything else runs, so highlights from the previous search
	 * stay in place. The SearchExpandTree is created lazily and then reused, so each run can
	 * collapse the paths the previous run expanded.
	 */
	public void search() {
		FIND_QUERY = m_SearchField.getText();
		if (StringUtil.isEmpty(FIND_QUERY)) {
			return;
		}
		if (m_SearchExpandTree == null) {
			m_SearchExpandTree = new SearchExpandTree(m_Tree);
		}
		m_SearchExpandTree.setSearchExpression(m_SearchField.getText());
		m_SearchExpandTree.run();
	}

	public void previous() {
		// The selection is read before refreshSearch, because a fresh search replaces the
		// selection with all of its matches.
		TreePath tp = m_Tree.getSelectionPath();
		refreshSearch();
		if (m_SearchExpandTree == null) {
			return;
		}
		tp = m_SearchExpandTree.getPrevious(tp);
		setSelection(tp);
	}

	public void next() {
		TreePath tp = m_Tree.getSelectionPath();
		refreshSearch();
		if (m_SearchExpandTree == null) {
			return;
		}
		tp = m_SearchExpandTree.getNext(tp);
		setSelection(tp);
	}

	/**
	 * Reruns the search when none has run yet or the field text differs from the last expression,
	 * so previous and next always step through matches for the current text.
	 */
	private void refreshSearch() {
		boolean newSearchField = (m_SearchExpandTree == null) || !m_SearchField.getText().equals(m_SearchExpandTree.getSearchExpression());
		if (newSearchField) {
			search();
		}
	}

	/**
	 * Narrows the multi-match selection to the single path and scrolls it into view; a null path
	 * leaves the selection untouched.
	 */
	private void setSelection(TreePath tp) {
		if (tp == null) {
			return;
		}
		m_Tree.clearSelection();
		m_Tree.addSelectionPath(tp);
		m_Tree.scrollPathToVisible(tp);
	}

	/**
	 * Builds the field table: each column is a field, and rows 0 to 2 are name, XPath and merge.
	 * Only columns are selectable, and header reordering is off so view and model column order
	 * stay aligned.
	 */
	protected JComponent right() {
		m_TableModel = new RecordDesignerTableModel(this);
		m_Table = new ElxTable() {
			public TableCellEditor getCellEditor(int row, int col) {
				// Row 2 holds Merge values, so it gets a combo-box editor and a matching renderer;
				// a new instance is created on each call.
				if (row == 2) {
					return new MergeEditor();
				}
				return super.getCellEditor(row, col);
			}

			public TableCellRenderer getCellRenderer(int row, int column) {
				if (row == 2) {
					return new MergeTCR();
				}
				return super.getCellRenderer(row, column);
			}
		};
		m_Table.setModel(m_TableModel);
		m_Table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		m_Table.setDefaultRenderer(String.class, new RecordDesignerTableRenderer());
		m_Table.setColumnSelectionAllowed(true);
		m_Table.setRowSelectionAllowed(false);
		m_Table.setCellSelectionEnabled(false);
		m_Table.setDragEnabled(false);
		m_Table.getTableHeader().setReorderingAllowed(false);

		m_Table.addMouseListener(new PopupListener());
		SwingUtil.setupDropTarget(m_Table, new DropOverTable());

		JScrollPane sp = new JScrollPane(m_Table);
		sp.setRowHeaderView(new RowHeaderView());
		sp.setBorder(null);

		JToolBar toolbar = SwingFactory.newToolBar();
		toolbar.addSeparator();
		toolbar.add(SwingFactory.newLabel("root-xpath"));
		toolbar.add(m_RootXPath);

		JPanel pl = new JPanel();
		pl.setBorder(null);
		pl.setPreferredSize(new Dimension(100, 26));
		toolbar.add(pl);

		// Pressing Enter in the root-XPath field rebuilds the preview rows from the current
		// document.
		m_RootXPath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				setRootXPath(m_RootXPath.getText());
			}
		});

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(sp, BorderLayout.CENTER);
		panel.add(toolbar, BorderLayout.NORTH);

		return panel;
	}

	/**
	 * Loads a file dropped on the tree as namespace-aware XML with external general and parameter
	 * entities disabled. It ignores any read mode. Unlike loadInputSource, it reports and swallows
	 * errors instead of rethrowing them, and it leaves m_Document null after a failure.
	 */
	protected void loadFile(File xmlFile) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Do not resolve external entities from dropped files.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			m_Document = builder.parse(xmlFile);
			// This is the same element-only model as in loadInputSource, so a dropped file shows
			// the same tree shape.
			m_Tree.setModel(new DomTreeModel(m_Document.getDocumentElement()) {
				/**
				 * Get the Children of the reference Node Item, ignoring all
				 * nodes except Elements.
				 * 
				 * @param parent
				 * @return Node[]
				 */
				protected Node[] getChildNodes(Object parent) {
					NodeList list = ((Node) parent).getChildNodes();
					List<Node> elements = new ArrayList<Node>();

					int len = list.getLength();
					for (int i = 0; i < len; i++) {
						Node n = list.item(i);
						if (n.getNodeType() == Node.ELEMENT_NODE) {
							elements.add(n);
						}
					}

					Node[] nodes = new Node[elements.size()];
					elements.toArray(nodes);

					return nodes;
				}
			});

			// Drag source.
			if (m_DragRecognizer == null) {
				DragSource src = new DragSource();
				Dragger dragger = new Dragger(src);
				m_DragRecognizer = src.createDefaultDragGestureRecognizer(m_Tree, DnDConstants.ACTION_COPY, dragger);
			}

		} catch (Exception ex) {
			Elixir.error(getI18NString("LOAD_ERROR"), ex);
			m_Document = null;
		} finally {
			checkEnabled();
		}
	}

	/**
	 * Rebuilds the table rows from the document using the given root XPath.
	 * 
	 * @param rootXPathString
	 */
	protected void setRootXPath(String rootXPathString) {
		// Does nothing without a document. Variable substitution is applied to the root XPath and
		// to every relative XPath only when a callback has been set. RecordBuilder2 then evaluates
		// them against the document, along with each column's merge, and the resulting DataTable
		// becomes the table's preview rows. An XPath error is reported and the previous rows are
		// kept.
		if (m_Document != null) {
			try {
				String actualRootXPath;
				String[] relativeXPaths = m_TableModel.getRelativeXPaths();
				if (m_VariableSubstitution != null) {
					actualRootXPath = substitute(rootXPathString);
					for (int i = 0; i < relativeXPaths.length; i++) {
						relativeXPaths[i] = substitute(relativeXPaths[i]);
					}
				} else {
					actualRootXPath = rootXPathString;
				}
				Merge[] merges = m_TableModel.getMerges();
				RecordBuilder2 rb = new RecordBuilder2(actualRootXPath, relativeXPaths, merges);
				DataTable table = rb.build(m_Document);
				m_TableModel.setRows(table);

			} catch (Exception ex) {
				Elixir.error(getI18NString("XPATH_ERROR"), ex);
			}
		}
	}

	/**
	 * This is only reached when m_VariableSubstitution is non-null, as setRootXPath checks that
	 * first.
	 */
	protected String substitute(String s) {
		return m_VariableSubstitution.substitute(s);
	}

	protected void refreshTable() {
		String txt = m_RootXPath.getText();
		// A blank or whitespace-only root XPath skips the rebuild instead of evaluating an empty
		// expression.
		if (txt.trim().length() > 0) {
			setRootXPath(txt);
		}
	}

	/**
	 * Renumbers the trailing header to its 1-based position and appends a new trailing column.
	 * With 3 view columns, pos is 3: column 2 gets the header "3", and a new column with model
	 * index 3 gets the "<New>" header.
	 */
	protected void addColumn() {
		TableColumnModel columnModel = m_Table.getColumnModel();
		int pos = columnModel.getColumnCount();

		// Change the last column.
		TableColumn oldCol = columnModel.getColumn(pos - 1);
		oldCol.setHeaderValue(Integer.toString(pos));

		// Add a new column.
		TableColumn col = new TableColumn(pos);
		col.setHeaderValue(getI18NString("<New>"));
		columnModel.addColumn(col);
		m_Table.getTableHeader().resizeAndRepaint();
	}

	/**
	 * Shifts the model index of every column after idx down by one and renumbers their headers,
	 * except the last, which keeps its entry-column header. With 4 columns and idx 1, columns 2
	 * and 3 get model indices 1 and 2, column 2 is labelled "2", and then view column 1 is
	 * removed.
	 */
	protected void removeColumn(int idx) {
		TableColumnModel columnModel = m_Table.getColumnModel();
		int sz = columnModel.getColumnCount();

		for (int i = idx + 1; i < sz; i++) {
			TableColumn col2 = columnModel.getColumn(i);
			col2.setModelIndex(i - 1);
			if (i < sz - 1) { // Last column should not contain a number
				col2.setHeaderValue(Integer.toString(i));
			}
		}

		// Remove this column.
		TableColumn col = columnModel.getColumn(idx);
		columnModel.removeColumn(col);
		m_Table.getTableHeader().resizeAndRepaint();
	}

	protected void checkEnabled() {
		// The root XPath can only be evaluated against a loaded document, so the field is enabled
		// exactly when one exists.
		m_RootXPath.setEnabled(m_Document != null);
	}

	/**
	 * Counterpart of center and left: stores both divider positions under HSPLIT and VSPLIT for
	 * the next panel.
	 */
	public void saveSplitters() {
		IUser user = Elixir.get(IUser.class);
		user.setSplit(HSPLIT, m_LeftRightSplit.getDividerLocation());
		user.setSplit(VSPLIT, m_TopBottomSplit.getDividerLocation());
	}

	// Data.
	private JTextField m_SearchField = new JTextField(12);

	private JTextField m_RootXPath = new JTextField(30);
	private JTextArea m_Node;
	private JTable m_Table;
	/**
	 * Holds both the three definition rows and the preview rows produced by setRootXPath.
	 */
	private RecordDesignerTableModel m_TableModel;
	private JTree m_Tree;
	private JSplitPane m_LeftRightSplit;
	private JSplitPane m_TopBottomSplit;
	/**
	 * Current schema; getXMLDataSchema consults it for existing column types before replacing it.
	 */
	private XMLDataSchema m_XMLDataSchema;
	/**
	 * Null until setVariableSubstitutionCallback is called, in which case XPaths are used as
	 * typed.
	 */
	private VariableSubstitution m_VariableSubstitution;
	/**
	 * Created on the first search; it keeps the match paths between searches and next/previous
	 * steps.
	 */
	private SearchExpandTree m_SearchExpandTree;
	private DragGestureRecognizer m_DragRecognizer;
	static final Logger m_Log = Logger.getLogger(RecordDesigner.class);

	// Inner classes.

	private class TSL implements TreeSelectionListener {
		/**
		 * Only the lead selection is shown. The pane lists the node name, then one name="value"
		 * line per attribute, then its non-blank direct text children, untrimmed and concatenated.
		 * For example, <item id="7">abc</item> shows "item", "id=\"7\"" and "abc" on three lines.
		 * Text inside nested elements is not included.
		 */
		public void valueChanged(TreeSelectionEvent ev) {
			TreePath tp = ev.getNewLeadSelectionPath();
			if (tp != null) {
				Node n = (Node) tp.getLastPathComponent();
				StringBuffer sb = new StringBuffer();

				// Name
				sb.append(n.getNodeName() + "\n");

				// Attributes.
				NamedNodeMap map = n.getAttributes();
				if (map != null) {
					int mapLen = map.getLength();
					for (int i = 0; i < mapLen; i++) {
						Node a = map.item(i);
						sb.append(a.getNodeName());
						sb.append("=\"");
						sb.append(a.getNodeValue());
						sb.append("\"\n");
					}
				}

				// Value
				NodeList list = n.getChildNodes();
				int len = list.getLength();
				for (int i = 0; i < len; i++) {
					Node c = list.item(i);
					int nodeType = c.getNodeType();
					if (nodeType == Node.TEXT_NODE) {
						String s = c.getNodeValue();
						if (s.trim().length() != 0) {
							sb.append(s);
						}
					}
				}

				// Display.
				m_Node.setText(sb.toString());
			} else {
				m_Node.setText("");
			}
		}
	}

	/**
	 * The labels line up with table rows 0, 1 and 2: field name, XPath and merge.
	 */
	private class RowHeaderView extends JPanel {
		public RowHeaderView() {
			setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			add(SwingFactory.newLabel("field-label"));
			add(SwingFactory.newLabel("xpath-label"));
			add(SwingFactory.newLabel("merge-label"));
			setOpaque(true);
		}
	}

	private class PopupListener extends MouseAdapter {
		/**
		 * Both press and release are checked because platforms differ on which mouse event is the
		 * popup trigger.
		 */
		public void mousePressed(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				doPopup(ev);
			}
		}

		public void mouseReleased(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				doPopup(ev);
			}
		}

		protected void doPopup(MouseEvent ev) {
			Point pt = ev.getPoint();
			// columnAtPoint returns -1 off the table, which becomes 0 and is rejected. The upper
			// bound excludes the trailing entry column: with a model column count of 4, clicking
			// view column 3 gives 4, so no menu appears.
			int column = m_Table.columnAtPoint(pt) + 1; // Column starts at 1.
			if (column > 0 && column < m_TableModel.getColumnCount()) {
				JPopupMenu pm = new JPopupMenu();
				JMenuItem mi = new JMenuItem(getI18NString("DELETE_COLUMN") + " " + column);
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// The 1-based number shown in the menu is converted back to the model's
						// 0-based index.
						m_TableModel.deleteColumn(column - 1);
					}
				});
				pm.add(mi);
				pm.show((Component) ev.getSource(), pt.x, pt.y);
			}
		}
	}

	private class DropOverTree implements DropTargetListener {
		public void dragEnter(DropTargetDragEvent ev) {
		}

		public void dragExit(DropTargetEvent ev) {
		}

		public void dragOver(DropTargetDragEvent ev) {
		}

		public void dropActionChanged(DropTargetDragEvent ev) {
		}

		/**
		 * Accepts file-list drops and loads only the first file in the list; drops of any other
		 * data are rejected.
		 */
		public void drop(DropTargetDropEvent ev) {
			try {
				Transferable t = ev.getTransferable();
				if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					ev.acceptDrop(DnDConstants.ACTION_COPY);
					List<?> list = (List<?>) t.getTransferData(DataFlavor.javaFileListFlavor);
					loadFile((File) list.get(0));
					ev.dropComplete(true);
					return;
				}
			} catch (Exception ex) {
				Elixir.error(getI18NString("DROP_ERROR") + ex, ex);
			}
			ev.rejectDrop();
			ev.dropComplete(false);
		}
	}

	private class Dragger implements DragGestureListener, DragSourceListener {
		protected DragSource m_DragSource;

		public Dragger(DragSource src) {
			m_DragSource = src;
		}

		/**
		 * A drag starts only when the press lands on a node, which is carried as a
		 * TransferableNode copy. If the drag cannot be started, the gesture is ignored.
		 */
		public void dragGestureRecognized(DragGestureEvent ev) {
			Point pt = ev.getDragOrigin();
			TreePath path = m_Tree.getPathForLocation(pt.x, pt.y);
			if (path != null) {
				Node n = (Node) path.getLastPathComponent();
				Transferable t = new TransferableNode(n);
				try {
					m_DragSource.startDrag(ev, DragSource.DefaultCopyDrop, t, this);
				} catch (InvalidDnDOperationException e) {
				}
			}
		}

		public void dragEnter(DragSourceDragEvent ev) {
		}

		public void dragOver(DragSourceDragEvent ev) {
		}

		public void dragExit(DragSourceEvent ev) {
		}

		public void dropActionChanged(DragSourceDragEvent ev) {
		}

		public void dragDropEnd(DragSourceDropEvent ev) {
		}
	}

	private class DropOverTable implements DropTargetListener {
		public void dragEnter(DropTargetDragEvent ev) {
		}

		public void dragExit(DropTargetEvent ev) {
		}

		public void dragOver(DropTargetDragEvent ev) {
		}

		public void dropActionChanged(DropTargetDragEvent ev) {
		}

		/**
		 * Accepts only tree nodes. The node's name goes into row 0 and its XPath into row 1 of the
		 * column under the drop point, and drops outside any column change nothing.
		 */
		public void drop(DropTargetDropEvent ev) {
			try {
				Transferable t = ev.getTransferable();
				if (t.isDataFlavorSupported(TREE_NODE_FLAVOUR)) {
					ev.acceptDrop(DnDConstants.ACTION_COPY);
					Node node = (Node) t.getTransferData(TREE_NODE_FLAVOUR);
					Point pt = ev.getLocation();
					int col = m_Table.columnAtPoint(pt);
					if (col >= 0) {
						String pathValue = getPathValue(node);
						String name = node.getLocalName();
						// Nodes built without namespace support have no local name, so any
						// "prefix:" part is cut from the qualified name: "ns:price" is stored as
						// "price".
						if (name == null) { // If the element has no namespace, we get here
							name = node.getNodeName();
							String shortName = name;
							int idx = name.indexOf(":");
							if (idx >= 0) {
								shortName = name.substring(idx + 1);
							}
							m_TableModel.setValueAt(shortName, 0, col);
							m_TableModel.setValueAt(pathValue, 1, col);
						} else {
							m_TableModel.setValueAt(name, 0, col);
							
							String prefix = node.getPrefix();
							if (prefix != null) {
								name = prefix + ":" + name;
							}
							m_TableModel.setValueAt(pathValue, 1, col);
						}

						m_Table.repaint();
					}
				}
				ev.dropComplete(true);
			} catch (Exception ex) {
				Elixir.error(Bundle.ARCH.getString("Error"), ex);
				ev.rejectDrop();
				ev.dropComplete(false);
			}
		}

		/**
		 * Evaluates the root XPath against the document, then takes the first root match for which
		 * XPathGenerator can express the node as a relative path. If no root match yields a path,
		 * or the root XPath is invalid, the fallback is an absolute path from the document
		 * prefixed with "/".
		 */
		private String getPathValue(Node node) {
			String pathValue = null;
			try {
				String rootPath = m_RootXPath.getText();
				DOMXPath rootXPath = new DOMXPath(rootPath);
				DesignerNamespaceContext namespaceContext = new DesignerNamespaceContext(m_Document.getDocumentElement());
				rootXPath.setNamespaceContext(namespaceContext);
				Iterator<?> it = rootXPath.selectNodes(m_Document).iterator();
				while (it.hasNext()) {
					Node nodeRoot = (Node) it.next();
					pathValue = XPathGenerator.getXPath(nodeRoot, node);
					if (pathValue != null) {
						break;
					}
				}
				if (pathValue == null) {
					pathValue = "/" + XPathGenerator.getXPath(m_Document, node);
				}
				return pathValue;
			} catch (Exception ex) {
				m_Log.error("Invalid Root XPath, using document as the root");
				pathValue = "/" + XPathGenerator.getXPath(m_Document, node);
			}
			return pathValue;
		}
	}

	/**
	 * Builds a combo over every Merge value with the Merge list renderer; MergeEditor uses it for
	 * table row 2.
	 */
	public static JComboBox getMergeCombo() {
		JComboBox ret = new JComboBox(Merge.ARRAY);
		ret.setRenderer(new MergeLCR());
		return ret;
	}

	private class MergeEditor extends DefaultCellEditor {
		public MergeEditor() {
			super(getMergeCombo());
		}
	}

	public class EntityIgnorer implements EntityResolver {
		/**
		 * Resolves every external entity to empty content instead of fetching it.
		 */
		public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
			return new InputSource(new ByteArrayInputStream(new byte[0]));
		}
	}

	/**
	 * Carries the dragged DOM node itself under the single TREE_NODE_FLAVOUR; any other flavour is
	 * refused with UnsupportedFlavorException.
	 */
	public class TransferableNode implements Transferable {
		private Node m_TransferableNode;

		public TransferableNode(Node node) {
			m_TransferableNode = node;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] {TREE_NODE_FLAVOUR};
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return TREE_NODE_FLAVOUR.equals(flavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return m_TransferableNode;
		}
	}

	public static class SearchExpandTree implements Runnable {
		/**
		 * Collapses and deselects the previous run's matches first, then finds matches for the
		 * current expression and expands and selects each one.
		 */
		public void run() {
			if (m_CurrentPaths != null) {
				collapse(m_Tree, m_CurrentPaths);
			}
			Node rootNode = (Node) m_Tree.getModel().getRoot();
			ArrayList<Node> nodes = new ArrayList<Node>();
			findElement(nodes, rootNode, m_Expr);
			expand(m_Tree, nodes);
		}

		public SearchExpandTree(JTree tree) {
			m_Tree = tree;
		}

		public void setSearchExpression(String expr) {
			m_Expr = expr;
		}

		public String getSearchExpression() {
			return m_Expr;
		}

		/**
		 * Steps backwards and wraps around. With 3 matches and the selection on match 0, the index
		 * becomes -1, so match 2 is returned. A selection that is not a match gives -2 and also
		 * wraps to the last match, while no selection at all gives the first match.
		 */
		public TreePath getPrevious(TreePath tp) {
			if (m_CurrentPaths != null && m_CurrentPaths.size() > 0) {
				if (tp == null) {
					return m_CurrentPaths.get(0);
				}
				int index = m_CurrentPaths.lastIndexOf(tp) - 1;
				if (index >= 0) {
					return m_CurrentPaths.get(index);
				} else {
					return m_CurrentPaths.get(m_CurrentPaths.size() - 1);
				}
			}
			return null;
		}

		/**
		 * Steps forwards and wraps around: from the last of 3 matches the index becomes 3, so
		 * match 0 is returned. A selection that is not a match gives lastIndexOf -1 plus 1, which
		 * is also match 0.
		 */
		public TreePath getNext(TreePath tp) {
			if (m_CurrentPaths != null && m_CurrentPaths.size() > 0) {
				if (tp == null) {
					return m_CurrentPaths.get(0);
				}
				int index = m_CurrentPaths.lastIndexOf(tp) + 1;
				if (index < m_CurrentPaths.size()) {
					return m_CurrentPaths.get(index);
				} else {
					return m_CurrentPaths.get(0);
				}
			}
			return null;
		}

		public void findElement(ArrayList<Node> nodes, Node node, String expr) {
			String query = expr;
			if (!expr.startsWith("=")) {
				query = "//*[contains(text(),'" + query + "')]";
			} else {
				query = query.substring(1, query.length());
			}
			m_Log.debug("query string " + query);
			if (StringUtil.isEmpty(query)) {
				return;
			}
			// The search always covers the owner document, whichever node is passed in.
			Document doc = node.getOwnerDocument();
			try {
				DOMXPath rootXPath = new DOMXPath(query);
				DesignerNamespaceContext namespaceContext = new DesignerNamespaceContext(node.getOwnerDocument().getDocumentElement());
				rootXPath.setNamespaceContext(namespaceContext);
				m_Log.debug("start search");
				Iterator<?> pathIterator = rootXPath.selectNodes(doc).iterator();
				while (pathIterator.hasNext()) {
					Node result = (Node) pathIterator.next();
					nodes.add(result);
				}
			} catch (JaxenException ex) {
				m_Log.warn("Unable to search node based on this xpath expression: " + m_Expr);
			}
		}

		/**
		 * Replaces the match list. Matches with no usable tree path, such as attributes (which
		 * have no parent node) or the root element, are left out, so the list can be shorter than
		 * the XPath result.
		 */
		public void expand(JTree tree, ArrayList<Node> nodes) {
			m_CurrentPaths = new ArrayList<TreePath>();
			Iterator<Node> it = nodes.iterator();
			while (it.hasNext()) {
				Node node = it.next();
				TreePath tp = expand(tree, node);
				if (tp != null) {
					m_CurrentPaths.add(tp);
				}
			}
		}

		/**
		 * Removes the old matches from the selection, then collapses every path so that only the
		 * new matches end up expanded.
		 */
		public void collapse(JTree tree, ArrayList<TreePath> paths) {
			Iterator<TreePath> it = paths.iterator();
			while (it.hasNext()) {
				TreePath treePath = it.next();
				tree.removeSelectionPath(treePath);
			}
			expandAll(tree, false);
		}

		/**
		 * The ancestor chain starts at the Document node, which is not in the tree model, so it is
		 * dropped. For a <price> under orders/order, the chain [Document, orders, order] becomes
		 * [orders, order]; that path is expanded, and [orders, order, price] is selected and
		 * returned. A match on the root element leaves an empty chain, so it returns null.
		 */
		public TreePath expand(JTree tree, Node node) {
			ArrayList<Node> nodes = new ArrayList<Node>();
			extractNode(node, nodes);
			if (nodes.size() > 0) {
				nodes.remove(0);
			}
			Object[] objs = nodes.toArray(new Object[nodes.size()]);
			if (objs == null || objs.length == 0) {
				return null;
			}
			TreePath tp = new TreePath(objs);
			tree.expandPath(tp);
			nodes.add(node);
			objs = nodes.toArray(new Object[nodes.size()]);
			tp = new TreePath(objs);
			tree.addSelectionPath(tp);
			return tp;
		}

		/**
		 * The recursion runs before the add, so ancestors are collected outermost first, ending
		 * with the immediate parent.
		 */
		public void extractNode(Node node, ArrayList<Node> nodes) {
			Node parent = node.getParentNode();
			if (parent != null) {
				extractNode(parent, nodes);
				nodes.add(parent);
			}
		}

		public void expandAll(JTree tree, boolean expand) {
			Node root = (Node) tree.getModel().getRoot();
			expandAll(tree, new TreePath(root), expand);
		}

		/**
		 * Recurses into every child node, text included, and handles the parent after its
		 * children, so the deepest paths are collapsed or expanded first.
		 */
		private void expandAll(JTree tree, TreePath parent, boolean expand) {
			Node node = (Node) parent.getLastPathComponent();
			NodeList nl = node.getChildNodes();
			int len = nl.getLength();
			if (nl.getLength() >= 0) {
				for (int i = 0; i < len; i++) {
					Node child = nl.item(i);
					TreePath path = parent.pathByAddingChild(child);
					expandAll(tree, path, expand);
				}
			}
			if (expand) {
				tree.expandPath(parent);
			} else {
				tree.collapsePath(parent);
			}
		}

		// Data
		private ArrayList<TreePath> m_CurrentPaths;
		private String m_Expr = "";
		private JTree m_Tree;
	}

	/**
	 * An implementation of a very simple namespace context. It can be <b>lazy</b> fill, so when the RecordDesigner first create it, there's not even a prefix counted.
	 * 
	 */
	static final class DesignerNamespaceContext implements NamespaceContext {
		private static Logger m_Log = Logger.getLogger(DesignerNamespaceContext.class);

		/**
		 * The map is static, so a registration applies to every context. It is consulted after the
		 * instance cache and before scanning the document.
		 */
		public static void register(String prefix, String uri) {
			m_FixedMap.put(prefix, uri);
		}

		public DesignerNamespaceContext(Element e) {
			m_Element = e;
		}

		/**
		 * Lookup order is the instance cache, then the fixed registrations, then a scan of the
		 * document. The scan starts at depth 10 against a limit of 20, so it reaches the root
		 * element and 10 levels below it. A null result is also stored, but a null from the cache
		 * still triggers the fixed-map check and a new scan on the next call.
		 */
		public String translateNamespacePrefixToUri(String prefix) {
			String uri = m_Map.get(prefix);
			if (uri == null) {
				uri = m_FixedMap.get(prefix);
			}
			if (uri == null) {
				try {
					uri = findURI(m_Element, prefix, 10);
					m_Map.put(prefix, uri);
				} catch (StackOverflowError ex) {
					m_Log.warn("Stack Overflow Error, translateNamespacePrefixToUri");
				}
			}
			return uri;
		}

		/**
		 * Depth-first scan from n. At each node it checks the element's own prefix, then
		 * xmlns:prefix declarations, then attributes using the prefix. It then tries each child in
		 * turn, one level deeper, and returns null once depth exceeds m_MaxDepth.
		 */
		private String findURI(Node n, String prefix, int depth) throws StackOverflowError {
			if (depth > m_MaxDepth) {
				return null;
			}
			// Find the first prefix match, as it is.
			if (prefix.equals(n.getPrefix())) {
				return n.getNamespaceURI();
			}

			if (n.hasAttributes()) {
				NamedNodeMap map = n.getAttributes();
				int len = map.getLength();
				String search = "xmlns:" + prefix;
				for (int i = 0; i < len; i++) {
					Node a = map.item(i);
					// The qualified name matches "xmlns:prefix" whether or not the parser was
					// namespace-aware; the check that follows matches by prefix and local name.
					String localName = a.getNodeName(); // xmlns:prefix
					if (search.equals(localName)) {
						return a.getNodeValue();
					}
					if ("xmlns".equals(a.getPrefix())) {
						if (prefix.equals(a.getLocalName())) {
							return a.getNodeValue();
						}
					}

					// An attribute using the prefix without a declaration yields its URI or a generated placeholder.
					if (prefix.equals(a.getPrefix())) {
						String uri = a.getNamespaceURI();
						if (uri == null) {
							// The counter is per context and the result is cached, so the first
							// undeclared prefix maps to "Unknown1" and keeps that URI for this
							// context.
							uri = "Unknown" + ++m_UnknownCount;
						}
						return uri;
					}
				}
			}
			for (Node child = n.getFirstChild(); child != null; child = child.getNextSibling()) {
				String ret = findURI(child, prefix, depth + 1);
				if (ret != null) {
					return ret;
				}
			}

			return null;
		}

		// Data
		private int m_MaxDepth = 20;
		private Element m_Element;
		private Map<String, String> m_Map = new HashMap<String, String>();
		private int m_UnknownCount;
		private static Map<String, String> m_FixedMap = new HashMap<String, String>();
	}

	/**
	 * Custom MIME type shared by TransferableNode and DropOverTable; only drags carrying it can
	 * fill table columns.
	 */
	static final DataFlavor TREE_NODE_FLAVOUR = new DataFlavor("application/x-elixir-xmldatasource-tree-node", null);
}
