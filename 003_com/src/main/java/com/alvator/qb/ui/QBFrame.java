/*
 * Builds and runs a Swing dialog for composing a query on a QBModel. It has three areas: a left
 * schema tree with refresh, filter and show-views controls; a right query view with distinct and
 * default-schema controls; and a bottom tab pair with a details grid and the SQL text. The
 * constructor stores itself as the static singleton and wires listeners that write user changes
 * straight into the model the view holds. setModel pushes a model into every subview and resyncs
 * the toolbar controls, and both extract methods reload the schema over JDBC and then call
 * setModel. OK and Cancel save both splitter positions to the user preferences, dispose the dialog
 * and then report to the host.
 */
package com.alvator.qb.ui;

import com.alvator.arch.Elixir;
import com.alvator.arch.IUser;
import com.alvator.arch.ManagedDialog;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.TableIdentifier;
import com.alvator.data2.datasource.jdbc.JDBCConnector;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;
import com.alvator.i18n.IUIFactory;
import com.alvator.i18n.UIFactory;
import com.alvator.icons.EnsembleIcons;
import com.alvator.qb.QBAction;
import com.alvator.qb.jdbc.ConnectionFactory;
import com.alvator.qb.jdbc.SchemaExtractor3;
import com.alvator.qb.model.QBModel;
import com.alvator.qb.model.QBTable;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.TableUtil;
import com.alvator.ui.table.ElxTable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class QBFrame
{
	/**
	 * Overwritten by every constructor call, so it refers to the most recently built frame and is
	 * null until one exists.
	 */
	private static QBFrame m_Singleton;

	public static QBFrame getSingleton()
	{
		return m_Singleton;
	}

	IUIFactory m_Factory;

	IQBHost m_Host;
	private JDialog m_Dialog;
	private JSplitPane m_VSplitter;
	private JSplitPane m_HSplitter;
	JCheckBox m_SelectDistinct;
	JComboBox m_DefaultSchema;
	JButton m_FilterSchema;
	JCheckBox m_CBView;

	QBView m_View;
	QBModel m_Model;
	private JTable m_BottomTable;
	private BottomTableModel m_BottomTableModel;
	private BottomSQLView m_BottomSQLView;

	private LeftTree m_LeftTree;

	/**
	 * The order of steps matters: the view, grid model and tree must exist before getTopPanel and
	 * getBottomPanel wrap them, and m_FilterSchema and m_CBView are only created inside
	 * getLeftPanel, so the last two lines must follow the splitter setup.
	 */
	public QBFrame(JFrame owner, IQBHost host, QBModel model, boolean mod)
	{
		m_Singleton = this;
		m_Factory = Elixir.get(IUIFactory.class);

		m_Host = host;
		m_Model = model;
		m_Dialog = new ManagedDialog("QueryBuilder", owner, getString("QB.ELIXIR-Query-Builder"), mod);
		// windowClosing saves and disposes only when canExit agrees, while windowClosed calls
		// dispose again, which is a no-op then because dispose nulls m_Dialog on its first call.
		m_Dialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent ev)
			{
				if (canExit())
				{
					QBFrame.this.savePreferences();
					QBFrame.this.dispose();
				}
			}

			@Override
			public void windowClosed(WindowEvent ev)
			{
				QBFrame.this.dispose();
			}
		});
		m_View = new QBView(model);
		m_BottomTableModel = new BottomTableModel(model);
		try
		{
			m_BottomSQLView = new BottomSQLView(model);
		}
		catch (Exception ex) { /* ignore */ }

		m_LeftTree = new LeftTree(this, model);

		Container c = m_Dialog.getContentPane();
		m_VSplitter = SwingFactory.newVerticalSplit(getTopPanel(), getBottomPanel());
		IUser user = Elixir.get(IUser.class);
		// Restores the stored divider position, or 260 pixels when none is stored; savePreferences
		// writes it back under the same key.
		m_VSplitter.setDividerLocation(user.getSplit("QueryBuilder_VSplit", 260));
		c.add(m_VSplitter);
		c.add(getButtonPanel(), BorderLayout.SOUTH);
		m_Dialog.setSize(new Dimension(700, 500));
		m_Dialog.setLocationRelativeTo(owner);
		// Closing is left entirely to the windowClosing handler above, so the window only goes
		// away when canExit returns true.
		m_Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Enabled only for more than one schema, so a model with exactly one schema leaves the
		// filter button disabled; the default-schema combo and distinct box are first filled by
		// setModel.
		m_FilterSchema.setEnabled(model.getSchemas().length > 1);
		m_CBView.setSelected(model.isSelectViewOnly());
	}

	/**
	 * Method retrieves the current model.
	 *
	 * @return
	 *     returns the current data model
	 *
	 * @see QBModel
	 */
	public QBModel getModel()
	{
		return m_Model;
	}
	/**
	 * Method associates specified model with the dialog.
	 *
	 * @param model
	 *     model to be associated with the dialog
	 */
	public void setModel(QBModel model)
	{
		// Every subview gets the same model instance; the setSelected and setSelectedItem calls
		// below may fire the item listeners from getRightPanel, which write the values back into
		// the view's model.
		m_Model = model;
		m_View.setModel(model);
		m_BottomTableModel.setModel(model);
		m_BottomSQLView.setModel(model);
		m_LeftTree.setModel(model);
		m_SelectDistinct.setSelected(model.isSelectDistinct());
		String schemas[] = model.getSchemas();
		// A fresh combo model is built from the current schema array each time, so schemas dropped
		// by a reload disappear from the list.
		m_DefaultSchema.setModel(new DefaultComboBoxModel<>(schemas));
		m_DefaultSchema.setSelectedItem(model.getDefaultSchema());
		m_FilterSchema.setEnabled(schemas.length > 1);
		m_CBView.setSelected(model.isSelectViewOnly());
	}

	public JDialog getDialog()
	{
		return m_Dialog;
	}
	/**
	 * Method is responsible for determining if the dialog can be closed.
	 *
	 * @return
	 *     boolean indicating whether it is safe to dispose the dialog
	 *
	 */
	public boolean canExit()
	{
		// Always true, so closing the window always saves preferences and disposes; a subclass can
		// override this to veto closing.
		return true;
	}
	/**
	 * Method is responsible for notifying the user of an error.
	 *
	 * @param msg
	 *     text message to be displayed to the user
	 *
	 */
	public void error(String msg)
	{
		Elixir.userError(msg);
	}
	/**
	 * Method is responsible for retrieving the SQL currently in the SQL view.
	 *
	 * @return
	 *     the current SQL statement
	 *
	 */
	public String getSQLString()
	{
		return m_BottomSQLView.getSQLString();
	}

	/**
	 * Starts empty and is only stored and returned here for callers of getFilter and setFilter.
	 */
	private String m_Filter = "";

	/**
	 * Method is responsible for retrieving the last filter string.
	 *
	 * @return
	 *	the most recent filter string.
	 */
	public String getFilter() { return m_Filter; }
	/**
	 * Method is responsible for restoring the last filter string.
	 *
	 * @param filter
	 *	the most recent filter string.
	 */
	public void setFilter(String filter)	{ m_Filter = filter; }
	/**
	 * Method is responsible for determining if the user is interested in table views.
	 *
	 * @see JCheckBox
	 *
	 * @return
	 *	boolean indicating whether the user wants to include table views in the schema.
	 */
	public boolean checkShowView()	{ return m_CBView.isSelected(); }

	protected JComponent getButtonPanel()
	{
		// The OK and Cancel buttons are only added when a host exists; without one the panel holds
		// no buttons.
		JPanel ret = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (m_Host != null)
		{
			JButton ok = SwingFactory.newOkButton(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent ev)
				{
					// Ends any cell edit in the details grid before the SQL is read, then captures
					// the SQL before dispose so the host receives it after the dialog is gone.
					TableUtil.disposeEditor(m_BottomTable);
					savePreferences();
					String sql = getSQLString();
					dispose();
					m_Host.queryBuilt(m_Model, sql);
				}
			});
			JButton cancel = SwingFactory.newCancelButton(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent ev)
				{
					savePreferences();
					dispose();

					// Unlike OK, Cancel leaves the grid editor alone and passes no model or SQL to
					// the host.
					m_Host.queryCancelled();
				}
			});
			ret.add(ok);
			ret.add(cancel);
		}

		I18N.ENSEMBLE_MAP.injectComponents("QB.", ret);

		return ret;
	}
	protected JComponent getTopPanel()
	{
		m_HSplitter = SwingFactory.newHorizontalSplit(getLeftPanel(), getRightPanel());
		IUser user = Elixir.get(IUser.class);
		m_HSplitter.setDividerLocation(user.getSplit("QueryBuilder_HSplit", 200));
		return m_HSplitter;
	}
	protected JComponent getBottomPanel()
	{
		final JTabbedPane ret = new JTabbedPane(JTabbedPane.BOTTOM);
		ret.add(getTablePane(), getString("QB.Details"));
		ret.add(getSQLPane(), getString("QB.SQL"));
		ret.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				int idx = ret.getSelectedIndex();
				// Index 1 is the SQL tab because of the add order above; switching to it ends any
				// edit in the details grid.
				if (idx == 1)
				{
					TableUtil.disposeEditor(m_BottomTable);
				}
			}
		});
		return ret;
	}
	protected JComponent getLeftPanel()
	{
		JPanel p = new JPanel(new BorderLayout());
		JToolBar tb = SwingFactory.newToolBar();

		JButton refresh = SwingFactory.newButton("QB.Refresh", new ExtractAction());
		// The label is cleared so the toolbar shows only the icon, and the same text key is reused
		// as the tooltip.
		refresh.setText("");
		refresh.setIcon(EnsembleIcons.REFRESH);
		refresh.setToolTipText(getString("QB.Refresh"));
		tb.add(refresh);

		m_FilterSchema = SwingFactory.newButton("QB.Filter", new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ev)
			{
				QBSchemaFilterDialog qb = new QBSchemaFilterDialog(m_Model);
				qb.setLocationRelativeTo(m_Dialog);
				qb.setVisible(true);
				// The tree and tooltip are refreshed once setVisible returns, picking up whatever
				// schema selection the filter dialog left in the model.
				m_LeftTree.refresh();
				updateToolTips();
			}
		});
		m_FilterSchema.setIcon(EnsembleIcons.FILTER);
		tb.add(m_FilterSchema);
		// Must run after m_FilterSchema is assigned, because it sets that button's tooltip.
		updateToolTips();

		m_CBView = new JCheckBox(getString("QB.Show-Views"));
		m_CBView.setOpaque(false);
		// m_ItemListener is already set here because field initializers run before the constructor
		// body; it shows or hides views in the tree on every state change, including programmatic
		// setSelected calls.
		m_CBView.addItemListener(m_ItemListener);
		tb.add(m_CBView);
		// An action listener fires only on user clicks, not on setSelected, so syncing the box in
		// setModel does not write back into the model.
		m_CBView.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				m_View.getModel().setSelectViewOnly(m_CBView.isSelected());
			}
		});
		p.add(tb, BorderLayout.NORTH);
		JScrollPane sp = new JScrollPane(m_LeftTree.getComponent());
		sp.setBorder(null);
		p.add(sp, BorderLayout.CENTER);
		return p;
	}
	/**
	 * Builds the filter tooltip; for selected schemas [A, B] it gives the filter label plus ": A,
	 * B", and with none selected just the label, the append flag putting a comma before every name
	 * but the first.
	 */
	private void updateToolTips()	{
		ArrayList<String> schemas = m_Model.getSelectedSchemas();
		if (schemas.isEmpty()) {
			m_FilterSchema.setToolTipText(getString("QB.Filter"));
			return;
		}
		boolean append = false;
		StringBuilder sb = new StringBuilder(getString("QB.Filter")).append(": ");
		for (String selected : schemas) {
			if (!append)
				append = true;
			else
				sb.append(", ");
			sb.append(selected);
		}
		m_FilterSchema.setToolTipText(sb.toString());
	}

	protected JComponent getRightPanel()
	{
		JPanel p = new JPanel(new BorderLayout());
		JToolBar tb = SwingFactory.newToolBar();

		m_SelectDistinct = new JCheckBox(getString("QB.Select-Distinct"));
		m_SelectDistinct.setOpaque(false);
		m_SelectDistinct.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent ev)
			{
				// Fires on each state change, including the setSelected call in setModel, and
				// writes to whatever model the view currently holds.
				m_View.getModel().setSelectDistinct(m_SelectDistinct.isSelected());
			}
		});
		tb.add(m_SelectDistinct);

		tb.add(Box.createHorizontalStrut(10));
		tb.add(new JLabel(getString("QB.Default-Schema")));
		tb.add(Box.createHorizontalStrut(10));
		m_DefaultSchema = new JComboBox<>();
		Dimension dim = m_DefaultSchema.getPreferredSize();
		// Fixes only the preferred width at 150 pixels and keeps the combo's own preferred height.
		dim.width = 150;
		m_DefaultSchema.setPreferredSize(dim);
		tb.add(m_DefaultSchema);
		tb.add(Box.createHorizontalGlue());

		m_DefaultSchema.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent ev)
			{
				// The items are the schema strings from setModel, which makes the String cast
				// hold.
				m_View.getModel().setDefaultSchema((String)m_DefaultSchema.getSelectedItem());
			}
		});

		p.add(tb, BorderLayout.NORTH);
		JScrollPane sp = new JScrollPane(m_View);
		sp.setBorder(null);
		p.add(sp, BorderLayout.CENTER);
		return p;
	}
	protected JComponent getTablePane()
	{
		m_BottomTable = new BottomTable();
		m_BottomTable.setModel(m_BottomTableModel);
		// Columns keep their set widths and scroll sideways, while the row header stays fixed on
		// the left.
		m_BottomTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JScrollPane jsp = new JScrollPane(m_BottomTable);
		jsp.setRowHeaderView(new BottomTableRowHeader());
		return jsp;
	}
	protected JComponent getSQLPane()
	{
		return new JScrollPane(m_BottomSQLView);
	}

	/**
	 * A null callback from fillParameters means no connection parameters were supplied, so the
	 * method returns before touching the model. Otherwise every table is removed, the schema is
	 * reloaded through the substituted connection with the views flag taken from the checkbox, the
	 * callback is stored, and setModel resyncs all views. Any exception is shown with the
	 * connection error message.
	 */
	public void extract()
	{
		try
		{
			QBModel model = getModel();
			JDBCConnector conn = model.getJDBCConnector();
			ArgumentMap.ICallback cb = ConnectionFactory.fillParameters(conn);
			if (cb == null)
			{
				return;
			}

			QBTable tables[] = model.getTables();
			Map<TableIdentifier, QBTable> oldTables = new HashMap<>();
			for (int ii = 0; ii < tables.length; ii++)
			{
				model.removeTable(tables[ii]);



				TableIdentifier id = tables[ii].getIdentifier();
				oldTables.put(id,  tables[ii]);
			}

			boolean includeViews = checkShowView();
			SchemaExtractor3 ext = model.getExtractor();

			ext.load(conn.substitute(cb), includeViews);

			model.setCallBack(cb);
			setModel(model);
		}
		catch (Exception ex)
		{
			String msg = I18NUtil.getString(I18N.ENSEMBLE, "QB.ConnectionError", ex.getMessage());
			Elixir.error(msg, ex);
		}
	}
	/**
	 * Works like extract, except that each table in the selected table set is added back after the
	 * current tables are removed, so selected tables survive the reload.
	 */
	public void extractPreservingSelection()
	{
		try
		{
			QBModel model = getModel();
			JDBCConnector conn = model.getJDBCConnector();
			ArgumentMap.ICallback cb = ConnectionFactory.fillParameters(conn);
			if (cb == null)
			{
				return;
			}

			QBTable tables[] = model.getTables();
			for (int ii = 0; ii < tables.length; ii++)
			{
				model.removeTable(tables[ii]);
			}

			for (QBTable t : model.getSelectedTableSet())
			{
				model.addTable(t);
			}

			boolean includeViews = checkShowView();
			SchemaExtractor3 ext = model.getExtractor();

			ext.load(conn.substitute(cb), includeViews);

			model.setCallBack(cb);
			setModel(model);
		}
		catch (Exception ex)
		{
			String msg = I18NUtil.getString(I18N.ENSEMBLE, "QB.ConnectionError", ex.getMessage());
			Elixir.error(msg, ex);
		}
	}

	/**
	 * Writes both divider positions under the keys read in the constructor and getTopPanel; every
	 * close path calls it before dispose, while the splitters are still shown.
	 */
	void savePreferences()
	{
		IUser user = Elixir.get(IUser.class);
		user.setSplit("QueryBuilder_HSplit", m_HSplitter.getDividerLocation());
		user.setSplit("QueryBuilder_VSplit", m_VSplitter.getDividerLocation());
	}

	/**
	 * Safe to call twice, since the second call finds m_Dialog null; getDialog returns null after
	 * this.
	 */
	void dispose()
	{
		if (m_Dialog != null)
		{
			m_Dialog.dispose();
			m_Dialog = null;
		}
	}
	/**
	 * Method retrieves the I18N (internationalized) text associated with the identifier.
	 *
	 * @param name
	 *	reference identifier to the associated text
	 *
	 * @return
	 *	String representing the internationalized text
	 * @see com.alvator.ensemble.I18N
	 */
	public String getString(String name)	{ return I18N.ENSEMBLE.getString(name); }
	/**
	 * Method is responsible for responding to changed user selection of
	 * the Show Views checkbox.
	 *
	 * @see JCheckBox
	 * @see LeftTree#showViews
	 * @see ItemListener
	 */
	class MyItemListener implements ItemListener
	{
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			m_LeftTree.showViews(m_CBView.isSelected());
		}
	}
	/**
	 * Declared after the methods but initialized before the constructor body runs.
	 */
	private ItemListener m_ItemListener = new MyItemListener();

	private class ExtractAction extends QBAction
	{
		public ExtractAction()
		{
			super("QB.Refresh");
		}
		@Override
		public void actionPerformed(ActionEvent ev)
		{
			// Clears the schema selection before reloading, and updateToolTips then rebuilds the
			// filter tooltip from the selection that remains.
			QBModel model = QBFrame.this.m_Model;
			model.clearSelectedSchemas();
			extract();
			updateToolTips();
		}
	}
	/**
	 * Grid whose rows rather than columns decide the editor: row 3 gets a sort combo with a
	 * translated renderer, row 5 an editable aggregate combo, and every other row the ElxTable
	 * default.
	 */
	private class BottomTable extends ElxTable
	{
		private DefaultCellEditor m_SortEditor;
		private DefaultCellEditor m_AggregateEditor;
		private TableCellRenderer m_SortRenderer;

		private BottomTable()
		{
			// If building a combo throws, the error goes to standard error and the remaining
			// editor or renderer fields stay null.
			try
			{
				Font font = UIManager.getFont("Table.font");
				{
					JComboBox sortcb = new JComboBox<>(BottomTableModel.SORTS);
					sortcb.setRenderer(new UIFactory.I18NCellRenderer(I18N.ENSEMBLE));
					sortcb.setFont(font);
					sortcb.setBorder(BorderFactory.createEmptyBorder());
					m_SortEditor = new DefaultCellEditor(sortcb);
				}
				{
					JComboBox aggcb = new JComboBox<>(BottomTableModel.AGGREGATES);
					aggcb.setFont(font);
					aggcb.setBorder(BorderFactory.createEmptyBorder());
					// Editable so the user can type an aggregate not in AGGREGATES; the inner
					// editor's border is removed too so the combo fits the cell.
					aggcb.setEditable(true);
					((JComponent)aggcb.getEditor().getEditorComponent()).setBorder(BorderFactory.createEmptyBorder());
					m_AggregateEditor = new DefaultCellEditor(aggcb);
				}
				{
					m_SortRenderer = new UIFactory.I18NCellRenderer(I18N.ENSEMBLE);
				}
			}
			catch (Exception ex)
			{
				System.err.println("Exception: " + ex);
			}
		}

		@Override
		public TableCellEditor getCellEditor(int row, int col)
		{
			// These row numbers must match the row order in BottomTableModel.
			if (row == 3)
			{
				return m_SortEditor;
			}
			if (row == 5)
			{
				return m_AggregateEditor;
			}
			return super.getCellEditor(row, col);
		}

		@Override
		public TableCellRenderer getCellRenderer(int row, int col)
		{
			if (row == 3)
			{
				return m_SortRenderer;
			}
			return super.getCellRenderer(row, col);
		}
	}
	/**
	 * Row header beside the details grid, with one non-draggable column drawn by the table-header
	 * renderer so its labels look like headers, and its viewport width taken from the widest
	 * label.
	 */
	private class BottomTableRowHeader extends ElxTable
	{
		public BottomTableRowHeader()
		{
			setDragEnabled(false);
			BottomTableRowHeaderModel btw = new BottomTableRowHeaderModel();
			setModel(btw);
			setPreferredScrollableViewportSize(new Dimension(btw.getMaxStringWidth(), getHeight()));
		}

		@Override
		public int getColumnCount()
		{
			return 1;
		}

		@Override
		public TableCellRenderer getCellRenderer(int row, int col)
		{
			return getTableHeader().getDefaultRenderer();
		}
	}

	/**
	 * Row labels come from ROWS_UI, whose entry 0 serves as the column title. Row i shows entry
	 * i+1, so seven entries give six rows; ROWS_UI must be non-empty.
	 */
	public class BottomTableRowHeaderModel extends AbstractTableModel
	{
		private String m_MaxString;

		public BottomTableRowHeaderModel()
		{
			// Picks the longest label by character count, starting from entry 0; on a tie the
			// earlier entry is kept.
			m_MaxString = BottomTableModel.ROWS_UI[0];

			for (String val : BottomTableModel.ROWS_UI)
			{
				int maxz = m_MaxString.length();
				int valsz = val.length();
				if (valsz > maxz)
				{
					m_MaxString = val;
				}
			}
		}

		@Override
		public int getColumnCount()
		{
			return 1;
		}

		@Override
		public String getColumnName(int idx)
		{
			return BottomTableModel.ROWS_UI[0];
		}

		@Override
		public boolean isCellEditable(int row, int col)
		{
			return false;
		}

		@Override
		public int getRowCount()
		{
			return BottomTableModel.ROWS_UI.length - 1;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			return BottomTableModel.ROWS_UI[rowIndex + 1];
		}

		public int getMaxStringWidth()
		{
			Font font = UIManager.getFont("Table.font");
			FontRenderContext frc = new FontRenderContext(null, false, false);
			// Measures in the table font with an identity transform and neither antialiasing nor
			// fractional metrics, then scales by 1.5 for padding, so a label 80 pixels wide yields
			// 120.
			return (int)(font.getStringBounds(m_MaxString, frc).getWidth() * 1.5);
		}
	}
}
